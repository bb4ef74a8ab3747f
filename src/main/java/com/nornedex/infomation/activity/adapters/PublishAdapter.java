/*
 * Holds the items of a publish form in one RecyclerView, either a list of images or a list of
 * votes. The kind of list is decided from the first entry through getListType. In image mode an
 * "add" placeholder bean sits at the end while there is room. updateItems, addItem and removeItem
 * insert before the placeholder, drop it once the image slots are filled and put it back when an
 * image is removed. Each holder stores its bound position, and bindData hands the item and the
 * shared PublishActionListener to the matching card view.
 */
package com.nornedex.infomation.activity.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.PublishImageBean;
import com.nornedex.infomation.activity.beans.PublishVoteBean;
import com.nornedex.infomation.activity.views.PublishImageCardView;
import com.nornedex.infomation.activity.views.PublishVoteCardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublishAdapter extends RecyclerView.Adapter<PublishAdapter.PublishViewHolder> {
    private List<Object> items = new ArrayList<>();
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Shared callbacks passed to every card view on bind.
     */
    private PublishActionListener listener;
    // Placeholder item rendered as the "add image" button
    public PublishImageBean addImageBean = new PublishImageBean("add_image_view");

    private static final int TYPE_OF_VOTE = 1;
    private static final int TYPE_OF_IMAGE = 2;

    public PublishAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /**
     * For images, the placeholder is created first if the list is empty. The batch is refused when
     * the current items plus the new ones would pass 10, counting the placeholder, and is
     * otherwise inserted before the last element. Example: 8 images plus the placeholder is 9
     * items; adding one gives 10, which is more than 9, so the placeholder is removed and 9 images
     * remain. Any other type replaces the whole list.
     */
    public void updateItems(List<? extends Object> newItems, int type) {
        if(type == TYPE_OF_IMAGE) {
            if(items.size() == 0) {
                items.add(addImageBean);
            }
            if(items.size()+newItems.size() > 10) {
                return;
            }
            items.addAll(items.size() - 1, newItems);
            if(items.size() > 9 && items.contains(addImageBean)) {
                items.remove(addImageBean);
            }
        } else{
            items.clear();
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void addItem(Object item) {
        if(item instanceof PublishImageBean) {
            if(items.size() == 0) {
                items.add(addImageBean);
            }
            if(items.size() > 9) {
                return;
            }
            // Inserts just before the last entry, which is the placeholder while it is present;
            // the check below removes the placeholder once more than 9 entries exist.
            items.add(items.size() - 1, item);
            if(items.size() > 9 && items.contains(addImageBean)) {
                items.remove(addImageBean);
            }
        } else if(item instanceof PublishVoteBean) {
            // Votes are simply appended at the end.
            items.add(item);
        }
        notifyDataSetChanged();
    }

    public List<? extends Object> getItems() {
        return items;
    }

    /**
     * After an image is removed, the list is emptied if only the placeholder is left, so
     * getListType reports 0 again. If fewer than 9 entries remain and the placeholder is gone, it
     * is appended. Example: removing one of 9 images leaves 8, and the placeholder is added back
     * to make 9 entries.
     */
    public void removeItem(Object item) {
        items.remove(item);
        if(item instanceof PublishImageBean) {
            if(items.size() == 1 && items.contains(addImageBean)) {
                items.clear();
            } else if(items.size()<9 && !items.contains(addImageBean)) {
                items.add(addImageBean);
            }
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Shifts the item by adjacent swaps, so the entries in between each move one step; this is the
     * ordering notifyItemMoved describes. Example: moving from 1 to 3 swaps (1,2) then (2,3), so
     * the item ends at 3 and the former 2 and 3 now sit at 1 and 2.
     */
    public void moveItem(int from, int to) {
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(from, to);
    }

    /**
     * True for every position in an image list except the last one when it holds the placeholder;
     * empty and vote lists give false.
     */
    public boolean isRemovable(int position) {
        if(getListType() == TYPE_OF_IMAGE && (position!=getItemCount()-1 || !isAddButtonAt(position))) {
            return true;
        }
        return false;
    }

    /**
     * Casts the item to PublishImageBean only after confirming an image list, and recognises the
     * placeholder by its url text.
     */
    public boolean isAddButtonAt(int position) {
        if(getListType() != TYPE_OF_IMAGE) {
            return false;
        } else {
            PublishImageBean imageBean = (PublishImageBean) getItems().get(position);
            if("add_image_view".equals(imageBean.url)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns 0 for an empty list. Otherwise it looks only at the first entry: a PublishVoteBean
     * means vote, anything else means image.
     */
    public int getListType() {
        if (items.size() == 0) {
            return 0;
        } else {
            Object item = items.get(0);
            if (item instanceof PublishVoteBean) {
                return TYPE_OF_VOTE;
            } else {
                return TYPE_OF_IMAGE;
            }
        }
    }

    public void setListener(PublishActionListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public PublishViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PublishViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof PublishVoteBean) {
            return TYPE_OF_VOTE;
        } else if (item instanceof PublishImageBean) {
            return TYPE_OF_IMAGE;
        } else {
            return 0;
        }
    }

    public PublishViewHolder inflateHolder(ViewGroup parent, int type) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        PublishViewHolder viewHolder = null;
        switch (type) {
            case TYPE_OF_VOTE:
                viewHolder = new PublishViewHolder(layoutInflater.inflate(R.layout.publish_vote_item, parent, false));
                break;
            case TYPE_OF_IMAGE:
                viewHolder = new PublishViewHolder(layoutInflater.inflate(R.layout.publish_image_item, parent, false));
                break;
        }
        return viewHolder;
    }

    /**
     * The position is kept on the holder because bindData looks the item up by this stored value.
     */
    public void bindHolder(PublishViewHolder holder, int position) {
        holder.position = position;
        holder.bindData();
    }


    public class PublishViewHolder extends RecyclerView.ViewHolder {
        int position;

        public PublishViewHolder(View itemView) {
            super(itemView);
        }

        public void bindData() {
            Object item = items.get(position);
            // Image cards also receive this holder, and both card types get the shared listener
            // through which they report actions.
            if (item instanceof PublishImageBean) {
                ((PublishImageCardView) itemView).setData((PublishImageBean) item, this);
                ((PublishImageCardView) itemView).setImageListener(listener);
            } else if (item instanceof PublishVoteBean) {
                ((PublishVoteCardView) itemView).setData((PublishVoteBean) item);
                ((PublishVoteCardView) itemView).setListener(listener);
            }
        }
    }

    /**
     * Callbacks the card views fire: add an image, edit the vote, preview the image at a position,
     * and delete a given image bean.
     */
    public interface PublishActionListener {
        void addImage();

        void editVote();

        void previewImage(int position);

        void deleteImage(PublishImageBean bean);
    }


}
