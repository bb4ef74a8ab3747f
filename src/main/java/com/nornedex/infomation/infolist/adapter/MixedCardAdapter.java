/*
 * Shows a RecyclerView of mixed results: content cards, operate cards, and search group, special,
 * horizontal topic and more-topic cards, with an optional footer row after the last item. setItems
 * replaces the list and addItems appends to it. getItemViewType turns each entry's class, and for
 * content cards its type and format, into a number that createCardHolder maps to a layout.
 * bindCard then picks the binding by the inflated view's class. Clicks on topic and more-topic
 * cards reach the ItemListener through the holder, which reads items at the position bindCard
 * stored in it.
 */
package com.nornedex.infomation.infolist.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.views.GlideRequestManagerAware;
import com.nornedex.infomation.activity.views.RecyclerFooterView;
import com.nornedex.infomation.activity.views.SearchGroupCardView;
import com.nornedex.infomation.activity.views.SearchMoreTopicCardView;
import com.nornedex.infomation.activity.views.SearchSpecialCardView;
import com.nornedex.infomation.activity.views.TopicHorizontalCardView;
import com.nornedex.infomation.infolist.bean.FlowOperateBean;
import com.nornedex.infomation.infolist.bean.HotOperateCardBean;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.SearchGroupBean;
import com.nornedex.infomation.infolist.bean.SearchMoreTopicCardBean;
import com.nornedex.infomation.infolist.bean.SpecialCardBean;
import com.nornedex.infomation.infolist.view.mainlist.MainListBaseCardView;
import com.nornedex.infomation.infolist.view.mainlist.MainListOperateCardView;
import com.nornedex.infomation.infolist.view.singlesite.SingleSiteBaseCardView;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class MixedCardAdapter extends RecyclerView.Adapter {

    /**
     * Backing list for every row but the footer, which sits at index items.size() when shown.
     */
    public ArrayList<Object> items = new ArrayList<>();
    private RequestManager glideManager;
    private LayoutInflater inflater;
    /**
     * Inflated once in the constructor and returned for every footer holder, so the footer methods
     * work even before the footer row appears.
     */
    private RecyclerFooterView footerView;
    private boolean footerShown = false;
    private ItemListener itemListener;
    /**
     * Passed unchanged to SingleSiteBaseCardView cards when they are bound.
     */
    private int cardStyle;
    private Context context;
    private FlowOperateBean flowOperate;
    private String topicIcon = "";

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createCardHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindCard((MixedCardViewHolder) viewHolder, i);
    }

    public MixedCardAdapter(Context context, RequestManager glideManager, int cardStyle) {
        this.glideManager = glideManager;
        this.inflater = LayoutInflater.from(context);
        footerView = (RecyclerFooterView) inflater.inflate(R.layout.recycleview_footer, null, false);
        this.cardStyle = cardStyle;
        this.context = context;
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the argument list do
     * not reach the adapter.
     */
    public void setItems(ArrayList<? extends Object> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(List<? extends Object> items) {
        // Appends, then refreshes every row, not only the new range.
        this.items.addAll(items);
        if (flowOperate != null && flowOperate.show && flowOperate.location < this.items.size()) {
            this.items.add(flowOperate.location, new HotOperateCardBean(flowOperate));
            flowOperate = null;
        }
        notifyDataSetChanged();
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Counts items only, not the footer row.
     */
    public int size() {
        return items.size();
    }


    /**
     * These type numbers differ from MainListAdapter2's: here punchline is 7 and the operate card
     * is 8. Case 6 hands back the single footer view.
     */
    public MixedCardViewHolder createCardHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        switch (viewType) {
            case 1:
                itemView = inflater.inflate(R.layout.view_main_list_card_text, parent, false);
                break;
            case 2:
                itemView = inflater.inflate(R.layout.view_main_list_card_text_long, parent, false);
                break;
            case 3:
                itemView = inflater.inflate(R.layout.view_main_list_card_img, parent, false);
                break;
            case 5:
                itemView = inflater.inflate(R.layout.view_main_list_card_video, parent, false);
                break;
            case 6:
                itemView = footerView;
                break;
            case 7:
                itemView = inflater.inflate(R.layout.view_main_list_card_punchline, parent, false);
                break;
            case 8:
                itemView = inflater.inflate(R.layout.view_main_list_card_operate, parent, false);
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
            case 15:
                itemView = inflater.inflate(R.layout.search_overall_item_group, parent, false);
                break;
            case 16:
                itemView = inflater.inflate(R.layout.search_overall_item_special, parent, false);
                break;
            case 17:
                itemView = inflater.inflate(R.layout.view_topic_horizontal_item, parent, false);
                break;
            case 18:
                itemView = inflater.inflate(R.layout.search_overall_item_more_topic, parent, false);
                break;
        }
        // Views that load images get the adapter's shared Glide request manager.
        if (itemView instanceof GlideRequestManagerAware) {
            ((GlideRequestManagerAware) itemView).setGlideRequestManager(glideManager);
        }
        return new MixedCardViewHolder(itemView);
    }

    public void bindCard(MixedCardViewHolder viewHolder, final int position) {
        // The footer row sits at index items.size() and has nothing to bind.
        if(position == items.size()) return;
        // Kept on the holder for its click listeners, which read items at this position when
        // clicked.
        viewHolder.position = position;
        // Binding goes by the view's class rather than the view type, so each branch casts the
        // item to the bean its view expects.
        if (viewHolder.itemView instanceof MainListBaseCardView) {
            MainListCardBean cardBean = (MainListCardBean) items.get(position);
            ((MainListBaseCardView) viewHolder.itemView).setData(cardBean, 7);
            // The margin is set on every bind, so a recycled view always ends up with 7 dp below
            // it.
            RecyclerView.LayoutParams lp =  (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            lp.bottomMargin = DisplayUtils.dpToPx(7);
            viewHolder.itemView.setLayoutParams(lp);

        } else if (viewHolder.itemView instanceof SingleSiteBaseCardView) {
            MainListCardBean cardBean = (MainListCardBean) items.get(position);
            SingleSiteBaseCardView cardView = (SingleSiteBaseCardView) viewHolder.itemView;
            // The adapter's topicIcon is written onto the bean itself before binding.
            cardBean.topicIcon = topicIcon;
            cardView.setData(cardBean, cardStyle);
            RecyclerView.LayoutParams lp =  (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            lp.bottomMargin = DisplayUtils.dpToPx(7);
            viewHolder.itemView.setLayoutParams(lp);
        } else if (viewHolder.itemView instanceof MainListOperateCardView) {
            ((MainListOperateCardView)viewHolder.itemView).bindData(
                    ((HotOperateCardBean)items.get(position)).operateBean);
        } else if (viewHolder.itemView instanceof SearchGroupCardView) {
            ((SearchGroupCardView) viewHolder.itemView).setData((SearchGroupBean) items.get(position));
            RecyclerView.LayoutParams lp =  (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            // Every group card but the first gets 10 dp above it. The first gets zero, so a
            // recycled view that had a margin loses it.
            if (position != 0) {
                lp.topMargin = DisplayUtils.dpToPx(10);
            } else {
                lp.topMargin = 0;
            }
            viewHolder.itemView.setLayoutParams(lp);
        } else if (viewHolder.itemView instanceof SearchSpecialCardView) {
            ((SearchSpecialCardView) viewHolder.itemView).setData((SpecialCardBean) items.get(position));
        } else if (viewHolder.itemView instanceof TopicHorizontalCardView) {
            ((TopicHorizontalCardView) viewHolder.itemView).setGlide(glideManager);
            ((TopicHorizontalCardView) viewHolder.itemView).bindData(position, (TopicCardBean) items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return footerShown ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Index items.size() only exists while footerShown is true, so this marks the footer row.
        if (position == items.size()) {
            return 6;
        }
        // Non-content beans map to their own types by class before content cards are examined.
        if (items.get(position) instanceof HotOperateCardBean) {
            return 8;
        }
        if (items.get(position) instanceof SearchGroupBean) {
            return 15;
        }
        if (items.get(position) instanceof SpecialCardBean) {
            return 16;
        }
        if (items.get(position) instanceof TopicCardBean) {
            return 17;
        }
        if (items.get(position) instanceof SearchMoreTopicCardBean) {
            return 18;
        }
        if (items.get(position) instanceof MainListCardBean) {
            MainListCardBean card = (MainListCardBean)items.get(position);
            // Interactive cards are typed by content.format and fall back to 1 for any other
            // format. For example, format "images" gives 12.
            if (card.content != null && "interact".equals(card.content.type)) {
                //互动类型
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
            // Otherwise card.type decides. For example, "graphic" gives 2, and an unknown or null
            // type gives 1.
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
                return 7;
            }
            return 1;
        }
        // Objects of any other class get type 0.
        return 0;
    }

    public void setFooterShown(boolean shown) {
        // items.size() is the footer's index, so this removes or inserts exactly the footer row.
        if (shown != footerShown && !shown) {
            notifyItemRemoved(items.size());
        } else if (shown != footerShown) {
            notifyItemInserted(items.size());
        }
        footerShown = shown;
    }

    /**
     * Both footer calls act on the view inflated in the constructor, whether or not the footer row
     * is shown.
     */
    public void showFooterLoading() {
        footerView.showLoading();
    }

    public void setFooterText(String text) {
        footerView.showMessage(text);
    }

    public class MixedCardViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set by bindCard and read at click time, so a click uses the holder's latest bound
         * position.
         */
        public int position;
        public MixedCardViewHolder(View itemView) {
            super(itemView);
            // Listeners are attached once, when the holder is built, based on the view's class.
            // Other card types get none here.
            if (itemView instanceof TopicHorizontalCardView) {
               itemView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // A click goes through only when ClickThrottle.isClickAllowed() returns
                       // true and a listener is set.
                       if (ClickThrottle.isClickAllowed()) {
                           if (itemListener != null) {
                               // The item is cast to TopicCardBean, matching the view class this
                               // listener was attached for.
                               itemListener.onTopicClick((TopicCardBean) items.get(position));
                           }
                       }
                   }
               });
            } else if (itemView instanceof SearchMoreTopicCardView) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickThrottle.isClickAllowed()) {
                            if (itemListener != null) {
                                // The more-topic card passes no bean, only the event.
                                itemListener.onMoreClick();
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * Callbacks for the two clickable card kinds, set through setItemListener.
     */
    public interface ItemListener {
        void onTopicClick(TopicCardBean bean);
        void onMoreClick();
    }
}
