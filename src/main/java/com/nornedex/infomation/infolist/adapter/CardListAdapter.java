/*
 * Feeds a RecyclerView with a mixed list of card beans, an optional operation card placed at a
 * requested index, and an optional load-more footer after the last card. The items list holds
 * MainListCardBean entries and HotOperateCardBean wrappers. getItemViewType turns each entry into
 * a numeric type, createHolder inflates a layout for that type, and bindHolder picks the binding
 * by the created view's class. An operation bean whose location lies beyond the current list is
 * kept in pendingOperate and inserted by a later appendItems once the list is long enough. The
 * footer view is inflated once and sits at position items.size() while footerVisible is true.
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
import com.nornedex.infomation.infolist.bean.FlowOperateBean;
import com.nornedex.infomation.infolist.bean.HotOperateCardBean;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.holder.ItemViewHolder;
import com.nornedex.infomation.infolist.view.mainlist.MainListBaseCardView;
import com.nornedex.infomation.infolist.view.mainlist.MainListOperateCardView;
import com.nornedex.infomation.infolist.view.singlesite.SingleSiteBaseCardView;

import java.util.ArrayList;
import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * Holds both MainListCardBean and HotOperateCardBean objects, so readers must check or cast by
     * type. It is also reachable directly and through getItems.
     */
    public ArrayList<Object> items = new ArrayList<Object>();
    private RequestManager glideManager;
    /**
     * One footer instance is inflated up front and handed to every holder of type 6, so loading
     * and message calls always reach the view on screen.
     */
    private RecyclerFooterView footerView;
    private String sourceName = "";
    /**
     * An operation card that is waiting for the list to reach its location. It is cleared once
     * inserted, and replaceItems discards it.
     */
    private FlowOperateBean pendingOperate;
    private boolean footerVisible = false;
    /** The topic station's icon, shown on its cards; null outside a station. */
    private String topicIcon;
    /**
     * Passed to SingleSiteBaseCardView.setData. Main-list cards ignore it and always receive 3.
     */
    private int listMode;

    public CardListAdapter(Context context, RequestManager glideManager, int mode) {
        this.glideManager = glideManager;
        inflater = LayoutInflater.from(context);
        footerView = (RecyclerFooterView) inflater.inflate(R.layout.recycleview_footer, null, false);
        this.listMode = mode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindHolder((ItemViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * Discards any pending operation card, so a later appendItems will not insert one until
     * replaceItemsWithOperate supplies a new one.
     */
    public void replaceItems(ArrayList<MainListCardBean> itemsToAppend) {
        items.clear();
        pendingOperate = null;
        items.addAll(itemsToAppend);
        notifyDataSetChanged();
    }

    /**
     * The insert test is strict: with 10 cards and location 3 the card goes in at index 3, giving
     * 11 entries. With location 10 it stays pending until appendItems grows the list past 10.
     */
    public void replaceItemsWithOperate(ArrayList<MainListCardBean> itemsToAppend, FlowOperateBean operateBean) {
        items.clear();
        items.addAll(itemsToAppend);
        pendingOperate = operateBean;
        if (pendingOperate != null && pendingOperate.show) {
            if (pendingOperate.location < items.size()) {
                items.add(pendingOperate.location, new HotOperateCardBean(pendingOperate));
                pendingOperate = null;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The pending location indexes the combined list after the append. For example, a location of
     * 15 with the list growing from 10 to 20 inserts the card at index 15 and shifts the appended
     * card there down one place.
     */
    public void appendItems(final ArrayList<MainListCardBean> itemsToAppend) {
        items.addAll(itemsToAppend);
        if (pendingOperate != null && pendingOperate.show && pendingOperate.location < items.size()) {
            items.add(pendingOperate.location, new HotOperateCardBean(pendingOperate));
            pendingOperate = null;
        }
        notifyDataSetChanged();
    }

    public int getDataSize() {
        return items.size();
    }

    /**
     * The second parameter receives the view type from onCreateViewHolder, not an adapter
     * position. The case numbers match those returned by getItemViewType.
     */
    public ItemViewHolder createHolder(ViewGroup parent, int position) {
        View view = null;
        switch (position) {
            case 1:
                view = inflater.inflate(R.layout.view_site_list_card_text, parent, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.view_site_list_card_text_long, parent, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.view_site_list_card_img, parent, false);
                break;
            case 5:
                view = inflater.inflate(R.layout.view_site_list_card_video, parent, false);
                break;
            case 7:
                view = inflater.inflate(R.layout.view_main_list_card_punchline, parent, false);
                break;
            case 6:
                // 加载更多
                view = footerView;
                break;
            case 8:
                view = inflater.inflate(R.layout.view_main_list_card_operate, parent, false);
                break;
            case 11:
                view = inflater.inflate(R.layout.view_site_list_interactive_card_text, parent, false);
                break;
            case 12:
                view = inflater.inflate(R.layout.view_site_list_interactive_card_img, parent, false);
                break;
            case 13:
                view = inflater.inflate(R.layout.view_site_list_interactive_vote_card_text, parent, false);
                break;
            case 14:
                view = inflater.inflate(R.layout.view_site_list_interactive_vote_card_img, parent, false);
                break;
        }

        // Views that declare GlideRequestManagerAware load images through the RequestManager given
        // to the constructor.
        if (view instanceof GlideRequestManagerAware) {
            ((GlideRequestManagerAware) view).setGlideRequestManager(glideManager);
        }
        return new ItemViewHolder(view);
    }

    /**
     * Chooses the binding by the inflated view's class rather than the type number. The position
     * equal to items.size() is the footer slot.
     */
    public void bindHolder(ItemViewHolder holder, int position) {
        // 加载更多项无需数据绑定
        if (position == items.size()) {
            return;
        }

        if (holder.itemView instanceof MainListBaseCardView) {
            MainListBaseCardView cardView = (MainListBaseCardView) holder.itemView;
            MainListCardBean card = (MainListCardBean) items.get(position);
            // Main-list cards always get mode 3, whatever listMode was passed to the constructor.
            cardView.setData(card, 3);
        } else if (holder.itemView instanceof SingleSiteBaseCardView) {
            MainListCardBean card = (MainListCardBean) items.get(position);
            SingleSiteBaseCardView cardView = (SingleSiteBaseCardView) holder.itemView;
            // The icon is written onto the bean itself, so it stays on that entry in items. A null
            // topicIcon leaves the bean's own value.
            if (topicIcon != null) {
                card.topicIcon = topicIcon;
            }
            cardView.setData(card, this.listMode);
        } else if(holder.itemView instanceof MainListOperateCardView) {
            HotOperateCardBean cardItem = (HotOperateCardBean) items.get(position);
            MainListOperateCardView cardView = (MainListOperateCardView) holder.itemView;
            cardView.bindData(cardItem.operateBean);
        }
    }

    @Override
    public int getItemCount() {
        // 额外一个加载更多项
        return footerVisible ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The slot right after the last card is the footer (type 6). An operation wrapper maps to
        // 8, and every other entry is read as a MainListCardBean.
        if (position == items.size()) {
            return 6;
        } else {
            if (items.get(position) instanceof HotOperateCardBean) {
                return 8;
            } else {
                MainListCardBean mainListCardBean = (MainListCardBean) items.get(position);
                // The interact check comes before the card type. For example, a card of type
                // "video" whose content type is "interact" with format "images" gets 12, not 5. An
                // unmatched format falls back to 1.
                if(mainListCardBean.content != null && "interact".equals(mainListCardBean.content.type)) {
                    // 互动类型
                    if("text".equals(mainListCardBean.content.format)) {
                        return 11;
                    } else if("images".equals(mainListCardBean.content.format)) {
                        return 12;
                    } else if("vote_text".equals(mainListCardBean.content.format)) {
                        return 13;
                    } else if("vote_images".equals(mainListCardBean.content.format)) {
                        return 14;
                    }
                    return 1;
                }
                // Cards that are not interactive are typed by their own type field. For example,
                // "images" with null content maps to 3, and an unknown type uses the plain text
                // layout 1.
                if ("text".equals(mainListCardBean.type)) {
                    return 1;
                } else if ("graphic".equals(mainListCardBean.type)) {
                    return 2;
                } else if ("images".equals(mainListCardBean.type)) {
                    return 3;
                } else if ("video".equals(mainListCardBean.type)) {
                    return 5;
                } else if("punchline".equals(mainListCardBean.type)) {
                    return 7;
                }
                return 1;
            }
        }
    }

    public void setTopicIcon(String url) {
        topicIcon = url;
    }

    /**
     * Only the change from visible to hidden sends a removal, at index items.size(), which is
     * where the footer sat. Showing the footer only sets the flag, so the extra row appears with
     * the caller's next data notification.
     */
    public void setFooterVisible(boolean visible) {
        if (visible != footerVisible && !visible) {
            notifyItemRemoved(items.size());
        }
        footerVisible = visible;
    }

    /**
     * Both footer calls act on the shared footer view even while it is hidden.
     */
    public void showFooterLoading() {
        footerView.showLoading();
    }

    public void setFooterMessage(String message) {
        footerView.showMessage(message);
    }

    public List<Object> getItems() {
        return items;
    }
}
