package com.nornedex.infomation.user.ui.crop;

import com.nornedex.infomation.user.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of local images shown as one entry of the folder chooser.
 */
public class LocalMediaFolder {

    private final String name;
    private final List<LocalMedia> images = new ArrayList<>();

    public LocalMediaFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<LocalMedia> getImages() {
        return images;
    }

    /**
     * The path of the folder's first image, shown as its cover; null when it holds none.
     */
    public String getFirstImagePath() {
        return images.isEmpty() ? null : images.get(0).getPath();
    }
}
