/*
 * Lists image folders as rows of cover, name and image count, marking one chosen row. bindFolders
 * swaps in a list and marks its first row. A row tap moves the mark to that row, redraws the list
 * and passes the folder's name and images to the listener. checkedIndex is the one piece of state
 * the rows share, and every bind reads it.
 */
package com.nornedex.infomation.user.ui.crop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nornedex.infomation.R;
import com.nornedex.infomation.user.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of image folders (cover, name, count) with a mark on the chosen one; a tap chooses the
 * folder and reports it.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private final Context context;
    private List<LocalMediaFolder> folders = new ArrayList<>();
    /**
     * Position of the marked row; bindFolders resets it to 0.
     */
    private int checkedIndex = 0;
    private OnFolderSelectListener listener;

    public FolderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows a new list with its first folder marked, as the screen shows that folder's images on
     * every load.
     */
    public void bindFolders(List<LocalMediaFolder> folders) {
        // Stores the caller's list itself, not a copy, so later changes to it show on the next
        // redraw.
        this.folders = folders;
        checkedIndex = 0;
        notifyDataSetChanged();
    }

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FolderViewHolder holder, int position) {
        LocalMediaFolder folder = folders.get(position);
        holder.name.setText(folder.getName());
        holder.count.setText("(" + folder.getImages().size() + ")");
        holder.checked.setVisibility(position == checkedIndex ? View.VISIBLE : View.INVISIBLE);
        // Rows are recycled, so a folder without a cover cancels any pending Glide load and clears
        // the image, or another folder's cover would show.
        String cover = folder.getFirstImagePath();
        if (cover != null) {
            Glide.with(context)
                    .load(cover)
                    .asBitmap()
                    .into(holder.cover);
        } else {
            Glide.clear(holder.cover);
            holder.cover.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time, since the one given to this bind may no longer
                // match the row; NO_POSITION, when the row maps to no item, ignores the tap.
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                checkedIndex = index;
                // A full redraw hides the mark on the old row and shows it on the new one.
                notifyDataSetChanged();
                if (listener != null) {
                    LocalMediaFolder chosen = folders.get(index);
                    listener.onFolderSelected(chosen.getName(), chosen.getImages());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Looks up the row's views once, so each bind skips searching the layout.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
        ImageView checked;

        FolderViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.item_folder_cover);
            name = (TextView) itemView.findViewById(R.id.item_folder_name);
            count = (TextView) itemView.findViewById(R.id.item_folder_count);
            checked = (ImageView) itemView.findViewById(R.id.item_folder_checked);
        }
    }

    public interface OnFolderSelectListener {
        void onFolderSelected(String folderName, List<LocalMedia> medias);
    }
}
