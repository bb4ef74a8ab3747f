package com.nornedex.infomation.user.ui.crop;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.nornedex.infomation.user.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's JPEG and PNG images from the MediaStore, newest first, through the activity's
 * LoaderManager, and groups them by the folder that holds them.
 */
public class LocalMediaLoader {

    // Name of the folder that holds every image; it matches the picker title's initial text.
    private static final String ALL_IMAGES = "全部图片";

    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED
    };

    private final FragmentActivity activity;
    private final int type;

    /**
     * @param type the id of the loader in the activity's LoaderManager
     */
    public LocalMediaLoader(FragmentActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    /**
     * Starts (or reconnects to) the query. The listener is called on the main thread, again
     * whenever the media store changes. Its list always starts with the folder of all images, which
     * may be empty, followed by one folder per directory, the fullest first.
     */
    public void load(final LoadListener listener) {
        activity.getSupportLoaderManager().initLoader(type, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                listener.onLoadFinished(groupByFolder(data));
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
    }

    private static List<LocalMediaFolder> groupByFolder(Cursor data) {
        LocalMediaFolder all = new LocalMediaFolder(ALL_IMAGES);
        Map<String, LocalMediaFolder> byDir = new LinkedHashMap<>();
        if (data != null) {
            int pathColumn = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int dateColumn = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
            // The loader keeps the cursor and may deliver it again, so read it from the start.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                String path = data.getString(pathColumn);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                LocalMedia media = new LocalMedia(path, data.getLong(dateColumn));
                all.getImages().add(media);
                File dir = new File(path).getParentFile();
                String key = dir == null ? "" : dir.getAbsolutePath();
                LocalMediaFolder folder = byDir.get(key);
                if (folder == null) {
                    folder = new LocalMediaFolder(dir == null ? key : dir.getName());
                    byDir.put(key, folder);
                }
                folder.getImages().add(media);
            }
        }
        List<LocalMediaFolder> dirs = new ArrayList<>(byDir.values());
        Collections.sort(dirs, new Comparator<LocalMediaFolder>() {
            @Override
            public int compare(LocalMediaFolder a, LocalMediaFolder b) {
                return b.getImages().size() - a.getImages().size();
            }
        });
        List<LocalMediaFolder> folders = new ArrayList<>();
        folders.add(all);
        folders.addAll(dirs);
        return folders;
    }

    public interface LoadListener {
        void onLoadFinished(List<LocalMediaFolder> folders);
    }
}
