/*
 * Adapts a feed of cards to a RecyclerView, merging the plain card list with up to four extra
 * rows. These are a feedback row at position 0, a recommended-topics card and an operate card each
 * at a server-given location, and a footer as the last row. getItemCount, getItemViewType and
 * bindCardHolder must agree on where these rows sit, and every other position is mapped back to an
 * index in focusData.list by toDataPosition. getItemViewType picks a numeric type from the row
 * kind or from the card's type and format, createCardHolder inflates the matching layout, and
 * bindCardHolder casts the item view to the matching card view. setFocusData replaces the data and
 * addCards extends it, each followed by a full refresh.
 */
package com.nornedex.infomation.infolist.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.GlideRequestManagerAware;
import com.nornedex.infomation.activity.views.RecyclerFooterView;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.MainListFocusBean;
import com.nornedex.infomation.infolist.holder.ItemViewHolder;
import com.nornedex.infomation.infolist.view.mainlist.MainListBaseCardView;
import com.nornedex.infomation.infolist.view.mainlist.MainListFeedBackView;
import com.nornedex.infomation.infolist.view.mainlist.MainListOperateCardView;
import com.nornedex.infomation.infolist.view.mainlist.MainListTopicsCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流卡片列表适配器
 */

public class MainListAdapter extends RecyclerView.Adapter {
    /**
     * Given to each created view that implements GlideRequestManagerAware.
     */
    protected RequestManager glideManager;
    private LayoutInflater inflater;
    /**
     * Inflated once in the constructor and returned for every type-6 holder, so resetFooter and
     * setFooterText act on the footer actually on screen.
     */
    private RecyclerFooterView footerView;
    /**
     * Starts as an empty bean so counts work before any data arrives; setFocusData replaces the
     * whole object.
     */
    private MainListFocusBean focusData = new MainListFocusBean();
    private boolean hasFooter = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCardHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        return createCardHolder(parent, viewType);
    }

    public MainListAdapter(Context context,
                           RequestManager glideRequestManager) {
        this.glideManager = glideRequestManager;
        this.inflater = LayoutInflater.from(context);
        footerView = (RecyclerFooterView) inflater.inflate(R.layout.recycleview_footer, null, false);
    }

    /**
     * Returns the list held inside focusData itself, so a caller's changes show up in the adapter
     * after a notify.
     */
    public List<MainListCardBean> getCards() {
        return focusData.list;
    }

    public void setFocusData(MainListFocusBean focusData) {
        this.focusData = focusData;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list of the current focusData, after any cards already loaded.
     */
    public void addCards(ArrayList<MainListCardBean> cards) {
        focusData.list.addAll(cards);
        notifyDataSetChanged();
    }

    /**
     * viewType must be one of the listed codes; any other value leaves view null, and
     * RecyclerView.ViewHolder rejects a null item view with an exception.
     */
    public ItemViewHolder createCardHolder(ViewGroup parent, int viewType) {
        View view = null;
        // view types: 1 text, 2 graphic, 3 images, 5 video, 6 footer, 7 feedback,
        // 8 recommended topics, 9 operate card, 11-14 interactive cards
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.view_main_list_card_text, parent, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.view_main_list_card_text_long, parent, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.view_main_list_card_img, parent, false);
                break;
            case 5:
                view = inflater.inflate(R.layout.view_main_list_card_video, parent, false);
                break;
            case 6:
                view = footerView;
                break;
            case 7:
                view = inflater.inflate(R.layout.view_main_list_card_feedback, parent, false);
                break;
            case 8:
                view = inflater.inflate(R.layout.view_main_list_card_topics, parent, false);
                break;
            case 9:
                view = inflater.inflate(R.layout.view_main_list_card_operate, parent, false);
                break;
            case 11:
                view = inflater.inflate(R.layout.view_main_list_interactive_card_text, parent, false);
                break;
            case 12:
                view = inflater.inflate(R.layout.view_main_list_interactive_card_img, parent, false);
                break;
            case 13:
                view = inflater.inflate(R.layout.view_main_list_interactive_vote_card_text, parent, false);
                break;
            case 14:
                view = inflater.inflate(R.layout.view_main_list_interactive_vote_card_img, parent, false);
                break;
        }
        if (view instanceof GlideRequestManagerAware) {
            ((GlideRequestManagerAware) view).setGlideRequestManager(glideManager);
        }
        return new ItemViewHolder(view);
    }

    public void bindCardHolder(ItemViewHolder holder, int position) {
        // Checks run in the same order as getItemViewType, except that the footer is checked after
        // the topics and operate cards. Each branch casts itemView to the view class created for
        // the type returned there; card rows call setData with the card at the mapped list index
        // and the value 5.
        if (focusData.feedback.isShow && (0 == position)) {
            ((MainListFeedBackView) holder.itemView).bind(focusData.feedback);
        } else if (hasTopicsCard() && (position == focusData.recommend_topic.base.location)) {
            ((MainListTopicsCardView) holder.itemView).bindTopics(focusData.recommend_topic);
        } else if (hasOperateCard() && (position == focusData.cardWithFlow.location)) {
            ((MainListOperateCardView) holder.itemView).bindData(focusData.cardWithFlow);
        } else if (hasFooter && position == getItemCount() - 1) {
            // footer has nothing to bind
        } else {
            ((MainListBaseCardView) holder.itemView).setData(focusData.list.get(toDataPosition(position)), 5);
        }
    }

    /**
     * Example: feedback shown, topics card at 2, no operate card. Rows are 0 feedback, 1 card0, 2
     * topics, 3 card1, 4 card2; position 4 becomes 3 after feedback, then 2 since 3 >= 2, giving
     * list index 2. The topics check compares the already-shifted index, while the operate check
     * compares the original adapter position.
     */
    private int toDataPosition(int position) {
        int adapterPosition = position;
        if (focusData.feedback.isShow) {
            position--;
        }
        if (hasTopicsCard() && position >= focusData.recommend_topic.base.location) {
            position--;
        }
        if (hasOperateCard() && adapterPosition >= focusData.cardWithFlow.location) {
            position--;
        }
        return position;
    }

    @Override
    public int getItemCount() {
        // Example: 10 cards, feedback shown, topics card present, no operate card, footer on gives
        // 10 + 1 + 1 + 1 = 13.
        int ret = focusData.list.size() + (focusData.feedback.isShow ? 1 : 0);
        if (hasTopicsCard()) {
            ret++;
        }
        if (hasOperateCard()) {
            ret++;
        }
        if (hasFooter) {
            ret++;
        }
        return ret;
    }

    public boolean hasTopicsCard() {
        // The topics card counts only if its location falls among list plus feedback rows; with 10
        // cards and no feedback, location 9 qualifies and location 10 does not.
        int size = focusData.list.size() + (focusData.feedback.isShow ? 1 : 0);
        return focusData.recommend_topic.isShow() && focusData.recommend_topic.base.location < size;
    }

    public boolean hasOperateCard() {
        // The extra 1 is added only when show is true, so with 10 cards a shown operate card may
        // sit at location 10, right after the last card.
        int size = focusData.list.size() + (focusData.cardWithFlow.show ? 1 : 0);
        return focusData.cardWithFlow.show && focusData.cardWithFlow.location < size;
    }

    @Override
    public int getItemViewType(int position) {
        // Precedence: feedback at 0 wins, then the footer at the last index, then the topics card,
        // then the operate card.
        if (focusData.feedback.isShow && (0 == position)) {
            return 7;
        } else if (hasFooter && position == getItemCount() - 1) {
            return 6;
        } else if (hasTopicsCard() && position == focusData.recommend_topic.base.location) {
            return 8;
        } else if (hasOperateCard() && position == focusData.cardWithFlow.location) {
            return 9;
        }

        MainListCardBean item = focusData.list.get(toDataPosition(position));

        // Interactive cards are chosen by content.format and other cards by item.type; anything
        // unmatched, including an interactive card with an unknown format, falls through to 1.
        if (null != item.content && "interact".equals(item.content.type)) {
            if ("text".equals(item.content.format)) {
                return 11;
            } else if ("images".equals(item.content.format)) {
                return 12;
            } else if ("vote_text".equals(item.content.format)) {
                return 13;
            } else if ("vote_images".equals(item.content.format)) {
                return 14;
            }
        } else {
            if ("text".equals(item.type)) {
                return 1;
            } else if ("graphic".equals(item.type)) {
                return 2;
            } else if ("images".equals(item.type)) {
                return 3;
            } else if ("video".equals(item.type)) {
                return 5;
            }
        }
        return 1;
    }

    /**
     * Only hiding sends a notify, and it removes the last row using a count taken before hasFooter
     * changes, so that count still includes the footer. Showing only changes the flag.
     */
    public void setFooterVisible(boolean isVisible) {
        if (isVisible == hasFooter) {

        } else if (isVisible) {

        } else {
            notifyItemRemoved(getItemCount() - 1);
        }
        hasFooter = isVisible;
    }

    public void resetFooter() {
        footerView.showLoading();
    }

    public void setFooterText(String message) {
        footerView.showMessage(message);
    }

    /**
     * Returns 0 when focusData or its list is null instead of failing.
     */
    public int getDataSize() {
        return focusData != null && focusData.list != null ? focusData.list.size() : 0;
    }
}
