package com.nornedex.infomation.user.ui.crop;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.nornedex.infomation.R;

import java.util.List;

/**
 * Drop-down list of image folders. It takes no focus and lets touches outside it through, so the
 * screen's own folder button keeps toggling it.
 */
public class FolderPopupWindow extends PopupWindow {

    private final FolderAdapter adapter;
    private final int itemHeight;
    private final int maxHeight;

    public FolderPopupWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.window_folder, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView list = (RecyclerView) getContentView().findViewById(R.id.popup_folder_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new FolderAdapter(activity);
        list.setAdapter(adapter);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Matches the 72dp row height of item_folder.
        itemHeight = Math.round(72 * activity.getResources().getDisplayMetrics().density);
        maxHeight = activity.getResources().getDisplayMetrics().heightPixels * 3 / 5;
    }

    /**
     * Shows these folders; the popup grows with them up to three fifths of the screen height.
     */
    public void bindFolders(List<LocalMediaFolder> folders) {
        adapter.bindFolders(folders);
        setHeight(folders.size() * itemHeight > maxHeight ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnFolderSelectListener(FolderAdapter.OnFolderSelectListener listener) {
        adapter.setOnFolderSelectListener(listener);
    }
}
