/*
 * Shows a grid of local media, with an optional camera tile at adapter position 0, and tracks
 * which items the user has picked. setMedias sorts and stores the list. onBindViewHolder loads
 * each thumbnail with Glide and wires taps on the check mark and on the whole tile; a tap either
 * toggles selection through selectMedia or goes to the listener. Selection is held twice, in each
 * LocalMedia's selected flag and in selectedMedias, and updateSelection and selectMedia keep the
 * two in step, with selectMedia enforcing maxNum. Selection changes are reported through
 * onSelectionChanged when a listener is set.
 */
package com.nornedex.infomation.user.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nornedex.infomation.R;
import com.nornedex.infomation.user.entity.LocalMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * When true, each adapter position is one ahead of its index in medias, because position 0
     * holds the camera tile.
     */
    private boolean showCamera = true;
    private boolean selectable = true;
    private OnMediaSelectListener listener;

    private boolean showCheckBox = true;
    /**
     * Cap on the size of selectedMedias, checked in selectMedia; with maxNum 0 no item can be
     * added by a tap.
     */
    private int maxNum;

    private List<LocalMedia> medias = new ArrayList<>();
    /**
     * Picked items in the order they were picked; this same list object is passed to the listener
     * and returned by getSelectedMedias.
     */
    private List<LocalMedia> selectedMedias = new ArrayList<>();

    public LocalMediaAdapter(Context context, int maxNum, boolean showCheckBox, boolean showCamera, boolean selectable) {
        this.context = context;
        this.showCheckBox = showCheckBox;
        this.maxNum = maxNum;
        this.showCamera = showCamera;
        this.selectable = selectable;
    }

    /**
     * Sorts the given list in place by LocalMedia's natural ordering, so the caller's list is
     * reordered too, then redraws every row.
     */
    public void setMedias(List<LocalMedia> medias) {
        this.medias = medias;
        Collections.sort(medias);
        notifyDataSetChanged();
    }

    /**
     * Brings selectedMedias in line with a media whose selected flag was changed outside this
     * adapter; if membership already matches the flag, it returns with no redraw and no callback.
     */
    public void updateSelection(LocalMedia media) {
        if (media.isSelected() && !selectedMedias.contains(media)) {
            selectedMedias.add(media);
        } else if (!media.isSelected() && selectedMedias.contains(media)){
            selectedMedias.remove(media);
        } else {
            return;
        }

        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selectedMedias);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the camera tile and type 2 is a picture; with showCamera true, position 0
        // gives 1 and position 3 gives 2.
        return (showCamera && position == 0) ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View cameraView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera, parent, false);
            holder = new CameraViewHolder(cameraView);
        } else {
            View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture, parent, false);
            holder = new PictureViewHolder(contentView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 1) {
            final CameraViewHolder cameraViewHolder = (CameraViewHolder) holder;
            cameraViewHolder.cameraView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCameraClick();
                    }
                }
            });
        } else {
            final PictureViewHolder pictureHolder = (PictureViewHolder) holder;
            // Converts adapter position to list index; with the camera tile shown, position 5
            // reads medias.get(4).
            final LocalMedia media = medias.get(showCamera ? position - 1 : position);
            Glide.with(context)
                    .load(media.getPath())
                    .asBitmap()
                    .into(pictureHolder.picture);

            // The check mark is only ever hidden, and showCheckBox is fixed in the constructor, so
            // every picture holder of one adapter gets the same treatment.
            if (!showCheckBox) {
                pictureHolder.check.setVisibility(View.GONE);
            }

            // Reapplies the check state and overlay from the model flag so a recycled holder does
            // not keep the previous item's look.
            setItemSelected(pictureHolder, media.isSelected());

            if (selectable) {
                pictureHolder.check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectMedia(pictureHolder, media);
                    }
                });
            }

            pictureHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tile tap toggles selection when the check box is shown but not tappable,
                    // or when there is no listener. Otherwise the listener gets the media and its
                    // index in medias; for example index 2 for position 3 with the camera shown,
                    // using the position captured at bind time.
                    if ((showCheckBox && !selectable) || listener == null) {
                        selectMedia(pictureHolder, media);
                    } else {
                        listener.onPictureClick(media, showCamera ? position - 1 : position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the camera tile; an empty media list with the camera shown gives a
        // count of 1.
        return showCamera ? medias.size() + 1 : medias.size();
    }

    /**
     * Decides the direction from the check view's selected state, not the model flag, then updates
     * the model, the list, the overlay and the listener in that order.
     */
    private void selectMedia(PictureViewHolder pictureHolder, LocalMedia media) {
        boolean isSelected = pictureHolder.check.isSelected();
        // At the cap, only additions are refused, with a toast that shows maxNum; deselecting
        // still works.
        if (selectedMedias.size() >= maxNum && !isSelected) {
            Toast.makeText(context, context.getString(R.string.message_max_num, String.valueOf(maxNum)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (isSelected) {
            // Matches by path, not by object, so a different LocalMedia instance with the same
            // path is removed; the break right after remove stops the loop from iterating the
            // changed list.
            for (LocalMedia localMedia : selectedMedias) {
                if (localMedia.getPath().equals(media.getPath())) {
                    selectedMedias.remove(localMedia);
                    media.setSelected(false);
                    break;
                }
            }
        } else {
            selectedMedias.add(media);
            media.setSelected(true);
        }

        setItemSelected(pictureHolder, !isSelected);

        if (listener != null) {
            listener.onSelectionChanged(selectedMedias);
        }
    }

    public List<LocalMedia> getSelectedMedias() {
        return selectedMedias;
    }

    public List<LocalMedia> getMedias() {
        return medias;
    }

    /**
     * The check view's selected state drives its look, and the thumbnail is tinted with one of two
     * overlay colours through SRC_ATOP, depending on selection.
     */
    public void setItemSelected(PictureViewHolder pictureHolder, boolean selected) {
        pictureHolder.check.setSelected(selected);
        if (selected) {
            pictureHolder.picture.setColorFilter(context.getResources().getColor(R.color.image_overlay2),
                    PorterDuff.Mode.SRC_ATOP);
        } else {
            pictureHolder.picture.setColorFilter(context.getResources().getColor(R.color.image_overlay),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setListener(OnMediaSelectListener listener) {
        this.listener = listener;
    }

    static class PictureViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView picture;
        ImageView check;

        public PictureViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            picture = (ImageView) itemView.findViewById(R.id.picture);
            check = (ImageView) itemView.findViewById(R.id.check);
        }
    }

    static class CameraViewHolder extends RecyclerView.ViewHolder {
        View cameraView;

        public CameraViewHolder(View itemView) {
            super(itemView);
            cameraView = itemView;
        }
    }

    /**
     * Picture clicks report the index into medias, which excludes the camera tile; selection
     * callbacks pass the live selectedMedias list.
     */
    public interface OnMediaSelectListener {
        void onSelectionChanged(List<LocalMedia> selectedMedias);
        void onPictureClick(LocalMedia media, int position);
        void onCameraClick();
    }
}
