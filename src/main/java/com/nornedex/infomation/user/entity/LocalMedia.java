package com.nornedex.infomation.user.entity;

/**
 * An image on the device, as listed by the picker. Natural order is newest first.
 */
public class LocalMedia implements Comparable<LocalMedia> {

    private final String path;
    private final long lastUpdateAt;   // seconds since the epoch
    private boolean selected;

    public LocalMedia(String path, long lastUpdateAt) {
        this.path = path;
        this.lastUpdateAt = lastUpdateAt;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(LocalMedia other) {
        if (lastUpdateAt != other.lastUpdateAt) {
            return lastUpdateAt > other.lastUpdateAt ? -1 : 1;
        }
        return path.compareTo(other.path);
    }
}
