/*
 * Drives a RecyclerView of hot-list cards whose backing list mixes a first head, later head cards,
 * topic and operate cards, and plain content cards, plus an optional footer row counted past the
 * end of items. setData rebuilds the list, while insertHeadCard appends a further head with its
 * content and then scrolls to that head. A pending topic bean and flow-operate bean are each
 * inserted once, at their location, as soon as the list is long enough, and are held across calls
 * until then. getItemViewType maps each entry to a number that createCardHolder turns into a
 * layout and bindCard into a binding call, so the three must agree.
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
import com.nornedex.infomation.activity.views.MessagePopup;
import com.nornedex.infomation.infolist.bean.FirstHeadCardBean;
import com.nornedex.infomation.infolist.bean.FlowOperateBean;
import com.nornedex.infomation.infolist.bean.HeadCardBean;
import com.nornedex.infomation.infolist.bean.HotOperateCardBean;
import com.nornedex.infomation.infolist.bean.HotTopicCardBean;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.MainListHotBean;
import com.nornedex.infomation.infolist.bean.MainListTopicsBean;
import com.nornedex.infomation.infolist.fragment.HotListFragment;
import com.nornedex.infomation.infolist.holder.ItemViewHolder;
import com.nornedex.infomation.infolist.view.mainlist.HotFooterView;
import com.nornedex.infomation.infolist.view.mainlist.MainListBaseCardView;
import com.nornedex.infomation.infolist.view.mainlist.MainListFirstHeadCardView;
import com.nornedex.infomation.infolist.view.mainlist.MainListHeadCardView;
import com.nornedex.infomation.infolist.view.mainlist.MainListOperateCardView;
import com.nornedex.infomation.infolist.view.mainlist.MainListTopicsCardView;
import com.nornedex.infomation.utils.SettingsPrefs;

import java.util.ArrayList;
import java.util.List;

public class MainListAdapter2 extends RecyclerView.Adapter implements StickyDecoration.StickyCallback {

    /**
     * Positions in this list match adapter positions, except the footer, which has no entry here
     * and sits at index items.size() when shown.
     */
    public ArrayList<Object> items = new ArrayList<>();
    HotListFragment cardListCallback;
    RequestManager glideManager;
    private LayoutInflater inflater;
    private HotFooterView footerView;
    /**
     * When true, getItemCount reports one more row than items holds, and that last row is the
     * footer.
     */
    private boolean footerShown = false;
    /**
     * Starts from the stored setting read in the constructor.
     */
    boolean topicTipEnabled = true;
    boolean selectMode = false;
    RecyclerView recyclerView;
    /**
     * Head cards added by insertHeadCard. isHeader treats only these entries as sticky headers,
     * not the first head.
     */
    List<HeadCardBean> headCards = new ArrayList<>();
    MessagePopup topicTip;
    /**
     * Pending topic card data, kept until its location fits within items and then set to null so
     * it is inserted only once.
     */
    MainListTopicsBean topicsBean;
    /**
     * Same pending-until-it-fits rule as topicsBean, for the operate card, whose show flag must
     * also be true.
     */
    private FlowOperateBean flowOperate;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createCardHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindCard((ItemViewHolder) viewHolder, i);
    }

    public MainListAdapter2(HotListFragment callback, RecyclerView recyclerView, RequestManager glideManager, Context context) {
        this.cardListCallback = callback;
        this.recyclerView = recyclerView;
        this.glideManager = glideManager;
        this.inflater = LayoutInflater.from(context);
        topicTipEnabled = SettingsPrefs.isNeedShowHotGuide(context.getApplicationContext());
        // Item ids come from getItemId below, which returns the position.
        setHasStableIds(true);
    }

    public void setSelectMode(boolean select) {
        selectMode = select;
        // Rebinding only matters while the guide can still appear, since bindCard shows it only in
        // select mode.
        if (topicTipEnabled) {
            notifyDataSetChanged();
        }
    }

    public void setData(MainListHotBean bean, MainListTopicsBean topicsBean) {
        // Head cards from earlier insertHeadCard calls are forgotten, so isHeader is false for
        // every row until the next insertHeadCard.
        headCards.clear();
        this.topicsBean = topicsBean;
        // Replaces any operate bean still pending from an earlier call, as topicsBean is replaced
        // by the argument above.
        flowOperate = bean.cardWithFlow;
        items.clear();
        // Index 0 always holds the first head built from the tips, followed by the content cards.
        FirstHeadCardBean head = new FirstHeadCardBean(bean.tips);
        items.add(head);
        items.addAll(bean.content);
        // Inserting shifts later cards down. Example: with 5 content cards items has 6 entries, so
        // a location of 3 puts the topic card at index 3. A location of 6 or more fails the test,
        // and the bean stays pending for insertHeadCard.
        if (this.topicsBean != null && this.topicsBean.base != null &&
                this.topicsBean.base.location < items.size()) {
            items.add(topicsBean.base.location, new HotTopicCardBean(topicsBean));
            this.topicsBean = null;
        }
        // The size here already includes any topic card just inserted, so this location is
        // measured in the grown list.
        if (flowOperate != null && flowOperate.show && flowOperate.location < items.size()) {
            items.add(flowOperate.location, new HotOperateCardBean(flowOperate));
            flowOperate = null;
        }
        notifyDataSetChanged();
    }

    public void insertHeadCard(MainListHotBean bean) {
        // Index where the appended block starts, used for the insert notification.
        int pos = this.items.size();
        HeadCardBean headCardBean = new HeadCardBean(bean.tips);
        headCards.add(headCardBean);
        this.items.add(headCardBean);
        this.items.addAll(bean.content);
        // A pending topic card is placed no earlier than right after the new head. Example: with
        // 10 items before the call and 5 new content cards, the head is at 10 and size is 16. A
        // location of 4 becomes max(4, 11) = 11, directly under the head, while a location of 13
        // is kept.
        if (this.topicsBean != null && this.topicsBean .base != null &&
                this.topicsBean .base.location < items.size()) {
            int headIndex = this.items.indexOf(headCardBean);
            if (headIndex != -1 && headIndex + 1 < this.items.size()) {
                this.items.add(Math.max(topicsBean.base.location, headIndex + 1), new HotTopicCardBean(this.topicsBean));
            } else {
                this.items.add(topicsBean.base.location, new HotTopicCardBean(this.topicsBean));
            }
            this.topicsBean = null;
        }
        // Same placement rule as the topic card, applied after it, so the head index is looked up
        // again.
        if (this.flowOperate != null && this.flowOperate.show && this.flowOperate.location < items.size()) {
            int headIndex = this.items.indexOf(headCardBean);
            if (headIndex != -1 && headIndex + 1 < this.items.size()) {
                this.items.add(Math.max(this.flowOperate.location, headIndex + 1), new HotOperateCardBean(this.flowOperate));
            } else {
                this.items.add(this.flowOperate.location, new HotOperateCardBean(this.flowOperate));
            }
            this.flowOperate = null;
        }
        // Notifies one range from the old end to the new end, covering the head, its content and
        // any cards inserted after the head.
        notifyItemRangeInserted(pos, this.items.size() - pos);
        // The head's index is taken after all inserts, so the scroll target accounts for them.
        final int index = this.items.indexOf(headCardBean);
        // Posting runs the scroll in a later pass of the view's message queue, after this method
        // returns and the insert notification has been handled.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                cardListCallback.scrollToItem(index);
            }
        });
    }

    /**
     * Filters items down to plain content cards, skipping heads and the topic and operate
     * wrappers. bindCard uses the first element to find the row for the guide.
     */
    public List<MainListCardBean> getCardBeans() {
        List<MainListCardBean> cards = new ArrayList<>();
        for (Object object : items) {
            if (object instanceof MainListCardBean) {
                cards.add((MainListCardBean) object);
            }
        }
        return cards;
    }

    /**
     * Each view type from getItemViewType picks one layout here, and the numbers must match that
     * method.
     */
    public ItemViewHolder createCardHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        ItemViewHolder holder;
        switch(viewType) {
            case 1:
                itemView = inflater.inflate(R.layout.view_main_list_card_text, parent, false);
                break;
            case 2:
                itemView = inflater.inflate(R.layout.view_main_list_card_text_long, parent, false);
                break;
            case 3:
                itemView = inflater.inflate(R.layout.view_main_list_card_img, parent, false);
                break;
            case 4:
                itemView = inflater.inflate(R.layout.view_main_list_card_punchline, parent, false);
                break;
            case 5:
                itemView = inflater.inflate(R.layout.view_main_list_card_video, parent, false);
                break;
            case 6:
                // The footer view is inflated once and kept. This lets later footer holders reuse
                // it, and lets the footer status methods below act on the view the list shows.
                if (footerView == null) {
                    footerView = (HotFooterView) inflater.inflate(R.layout.hot_recycleview_footer, parent, false);
                }
                itemView = footerView;
                break;
            case 7:
                itemView = inflater.inflate(R.layout.view_main_list_card_operate, parent, false);
                break;
            case 8:
                itemView = inflater.inflate(R.layout.view_main_list_card_topics, parent, false);
                break;
            case 9:
                itemView = inflater.inflate(R.layout.view_main_list_card_firsthead, parent, false);
                break;
            case 10:
                itemView = inflater.inflate(R.layout.view_main_list_card_head, parent, false);
                break;
            case 11:
                itemView = inflater.inflate(R.layout.view_main_list_interactive_card_text, parent, false);
                break;
            case 12:
                itemView = inflater.inflate(R.layout.view_main_list_interactive_card_img, parent, false);
                break;
            case 13:
                itemView = inflater.inflate(R.layout.view_main_list_interactive_vote_card_text, parent, false);
                break;
            case 14:
                itemView = inflater.inflate(R.layout.view_main_list_interactive_vote_card_img, parent, false);
                break;
        }
        // Views that load images get the adapter's shared Glide request manager.
        if (itemView instanceof GlideRequestManagerAware) {
            ((GlideRequestManagerAware)itemView).setGlideRequestManager(glideManager);
        }
        holder = new ItemViewHolder(itemView);
        return holder;
    }

    public void bindCard(ItemViewHolder viewHolder, int position) {
        // Binding goes by the row's current view type, which must match the type its holder was
        // created for.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 7:
                ((MainListOperateCardView)viewHolder.itemView).bindData(
                        ((HotOperateCardBean)items.get(position)).operateBean);
                break;
            // The footer has no data to bind. Its state is set through the footer methods instead.
            case 6:
                break;
            case 8:
                ((MainListTopicsCardView)viewHolder.itemView).bindTopics(
                        ((HotTopicCardBean)items.get(position)).topicsBean);
                break;
            case 9:
                ((MainListFirstHeadCardView)viewHolder.itemView).bind(
                        (FirstHeadCardBean)items.get(position));
                break;
            case 10:
                MainListHeadCardView headCard = (MainListHeadCardView)viewHolder.itemView;
                headCard.setFragment(cardListCallback);
                headCard.bind((HeadCardBean)items.get(position));
                break;
            default:
                // Covers the content card types 1 to 5 and 11 to 14, and binds only views that are
                // MainListBaseCardView.
                if (viewHolder.itemView instanceof MainListBaseCardView) {
                    final MainListBaseCardView card = (MainListBaseCardView)viewHolder.itemView;
                    card.setHotData((MainListCardBean)items.get(position), 4);
                    // The guide is shown at most once, on the first content card (index 0 is the
                    // head). The flag and the stored preference are cleared as soon as the anchor
                    // view is found, so later binds skip it.
                    if (selectMode && topicTipEnabled && position == items.indexOf(getCardBeans().get(0))) {
                        // The guide needs the topic title view as its anchor. If the card has
                        // none, the flag and the setting stay set, and a later bind tries again.
                        final View topicButton = card.findViewById(R.id.topic_title);
                        if (topicButton != null) {
                            // The popup is built in a posted task after this bind returns and is
                            // kept in topicTip.
                            topicButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    topicTip = new MessagePopup(true, topicButton, "点击进入主题站");
                                }
                            });
                            SettingsPrefs.clearNeedShowHotGuide(topicButton.getContext().getApplicationContext());
                            topicTipEnabled = false;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The footer adds one row after the last item when shown.
        return footerShown ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first because the footer's index equals items.size(), past the end of items.
        if (footerShown && position == getItemCount() - 1) {
            return 6;
        }
        Object object = items.get(position);
        // Wrapper beans are tested before the cast below, so any other entry is treated as a
        // MainListCardBean.
        if (object instanceof HotTopicCardBean) {
            return 8;
        }
        if (object instanceof FirstHeadCardBean) {
            return 9;
        }
        if (object instanceof HeadCardBean) {
            return 10;
        }
        if (object instanceof HotOperateCardBean) {
            return 7;
        }
        MainListCardBean card = (MainListCardBean)object;
        // Interactive cards are typed by content.format and ignore card.type, and an unknown
        // format falls back to layout 1. Example: type "interact" with format "vote_images" gives
        // 14.
        if (card.content != null && "interact".equals(card.content.type)) {
            if ("text".equals(card.content.format)) {
                return 11;
            } else if ("images".equals(card.content.format)) {
                return 12;
            } else if ("vote_text".equals(card.content.format)) {
                return 13;
            } else if ("vote_images".equals(card.content.format)) {
                return 14;
            }
            return 1;
        }
        // Otherwise card.type decides. For example, "images" gives 3 and "punchline" gives 4,
        // while any other or null type falls back to 1.
        if ("text".equals(card.type)) {
            return 1;
        }
        if ("graphic".equals(card.type)) {
            return 2;
        }
        if ("images".equals(card.type)) {
            return 3;
        }
        if ("video".equals(card.type)) {
            return 5;
        }
        if ("punchline".equals(card.type)) {
            return 4;
        }
        return 1;
    }

    /**
     * The removed index is taken while getItemCount still includes the footer, the inserted one
     * while it does not yet.
     */
    public void setFooterShown(boolean shown) {
        if (shown != footerShown && !shown) {
            notifyItemRemoved(getItemCount() - 1);
        } else if (shown != footerShown) {
            notifyItemInserted(getItemCount());
        }
        footerShown = shown;
    }

    /**
     * This and the other footer calls do nothing until the footer row has been created once, since
     * footerView is only set in createCardHolder.
     */
    public void resetFooter() {
        if (footerView != null) {
            footerView.resetFooter();
        }
    }

    public void showFooterDefault() {
        if (footerView != null) {
            footerView.showDefault();
        }
    }

    public void showFooterLoading() {
        if (footerView != null) {
            footerView.showLoading();
        }
    }

    public void setFooterText(String text) {
        if (footerView != null) {
            footerView.showStatus(text);
        }
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // Neither the footer row nor a position outside items is ever a header.
        if (footerShown && itemPosition == getItemCount() - 1) {
            return false;
        }
        if (itemPosition < 0 || itemPosition >= items.size()) {
            return false;
        }
        Object object = items.get(itemPosition);
        // Only head cards from insertHeadCard count. The first head at index 0 is never in
        // headCards.
        return headCards.contains(object);
    }

    @Override
    public void onHeaderClick(int itemPosition) {
        // Only a click on a HeadCardBean row calls the fragment's lazyLoad.
        Object object = items.get(itemPosition);
        if (object instanceof HeadCardBean) {
            cardListCallback.lazyLoad();
        }
    }

    @Override
    public boolean isFooterPosition(int itemPosition) {
        return itemPosition == 0 && items.size() > 0 && items.get(0) instanceof FirstHeadCardBean;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so with stable ids turned on an item's id changes whenever entries
        // are inserted before it.
        return position;
    }

    public int getCardCount() {
        // Counts entries in items, excluding the footer row.
        return items != null ? items.size() : 0;
    }


}
