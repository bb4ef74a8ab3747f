/*
 * Shows a user's published feed as a mixed card list, choosing a layout per item from its bean
 * class and, for MainListCardBean, from its content type and format. setItems replaces and
 * appendItems appends the beans of a MainListPublishBean. getItemViewType maps each item to a
 * numeric type, createItemHolder inflates the matching layout and hands the shared Glide
 * RequestManager to views that accept one, and bindItem fills the view. Main list cards are put in
 * edit mode, so deleting one calls removeItem, which for the user's own feed also updates
 * UserHomeActivity. A hint popup can be attached once to the first card.
 */
package com.nornedex.infomation.user.adapter;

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
import com.nornedex.infomation.infolist.bean.HeadCardBean;
import com.nornedex.infomation.infolist.bean.HotTopicCardBean;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.MainListPublishBean;
import com.nornedex.infomation.infolist.holder.ItemViewHolder;
import com.nornedex.infomation.infolist.view.mainlist.HotFooterView;
import com.nornedex.infomation.infolist.view.mainlist.MainListBaseCardView;
import com.nornedex.infomation.infolist.view.mainlist.MainListFirstHeadCardView;
import com.nornedex.infomation.infolist.view.mainlist.MainListHeadCardView;
import com.nornedex.infomation.infolist.view.mainlist.MainListTopicsCardView;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.SettingsPrefs;

import java.util.ArrayList;

public class UserHomeFeedAdapter extends RecyclerView.Adapter {
    public ArrayList<Object> items = new ArrayList<>();
    private boolean hasFooter = false;
    private LayoutInflater inflater;
    /**
     * Starts from the stored preference; it is cleared, together with that preference, as soon as
     * the hint is scheduled.
     */
    boolean showGuide = true;
    /**
     * The hint is shown only when both pendingGuide and showGuide are true.
     */
    boolean pendingGuide = false;
    MessagePopup tipView;
    private Context context;
    RequestManager requestManager;
    String uid;
    /**
     * True when uid equals the uid of the user in UserUtils' auth info; only then does removeItem
     * touch the publish count and the activity.
     */
    boolean isSelf;

    /**
     * One footer view kept across createItemHolder calls and returned for every type 6 holder.
     */
    private HotFooterView footerView;

    public UserHomeFeedAdapter(Context context, RequestManager requestManager, String uid) {
        this.context = context;
        this.requestManager = requestManager;
        this.uid = uid;
        inflater = LayoutInflater.from(context);
        isSelf = uid.equals(UserUtils.getAuthInfo().getUser().uid);
        showGuide = SettingsPrefs.isNeedShowHotGuide(context.getApplicationContext());
        // With stable ids on and getItemId returning the position, an id belongs to a slot, not to
        // a particular item.
        setHasStableIds(true);

    }

    public void setItems(MainListPublishBean listPublishBean) {
        items.clear();
        items.addAll(listPublishBean.list);
        notifyDataSetChanged();
    }

    public void appendItems(MainListPublishBean mainListPublishBean){
        int startIndex = items.size();
        items.addAll(mainListPublishBean.list);
        // Notifies only the new range; with 10 items and 5 appended, it reports 5 insertions
        // starting at 10.
        notifyItemRangeInserted(startIndex, items.size() - startIndex);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((ItemViewHolder) holder, position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public int getItemCount() {
        int count = items.size();
        // The footer, when enabled, is one extra row after all items.
        return hasFooter ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        // Only the last row can be the footer; every other position indexes items directly.
        if(hasFooter && position == getItemCount()-1){
            type = 6;
        }else{
            Object item = items.get(position);
            if(item instanceof HotTopicCardBean){
                type = 8;
            }else if(item instanceof FirstHeadCardBean){
                type = 9;
            }
            else if(item instanceof HeadCardBean){
                type = 10;
            }
            else{
                // Any item that is not one of the three bean classes above is cast to
                // MainListCardBean.
                MainListCardBean bean = (MainListCardBean) item;
                //互动card结构特殊
                if(bean.content!=null&&"interact".equals(bean.content.type)){
                    if("text".equals(bean.content.format)){
                        type = 11;
                    }else if("images".equals(bean.content.format)){
                        type = 12;
                    }else if("vote_text".equals(bean.content.format)){
                        type = 13;
                    }else if("vote_images".equals(bean.content.format)){
                        type = 14;
                    }
                }else{
                    if("text".equals(bean.type)){
                        type = 1;
                    }else if("graphic".equals(bean.type)){
                        type = 2;
                    }else if("images".equals(bean.type)){
                        type = 3;
                    }else if("video".equals(bean.type)) {
                        type = 5;
                    }else if("punchline".equals(bean.type)) {
                        type = 4;
                    }
                }
            }
        }
        return type;
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = null;
        switch (viewType){
            case 1:
                v = inflater.inflate(R.layout.view_main_list_card_text, parent, false);
                break;
            case 2:
                v = inflater.inflate(R.layout.view_main_list_card_text_long, parent, false);
                break;
            case 3:
                v = inflater.inflate(R.layout.view_main_list_card_img, parent, false);
                break;
            case 4:
                v = inflater.inflate(R.layout.view_main_list_card_punchline, parent, false);
                break;
            case 5:
                v = inflater.inflate(R.layout.view_main_list_card_video, parent, false);
                break;
            // Type 6 reuses the cached footer view instead of inflating a new one.
            case 6:
                if(footerView == null){
                    footerView = (HotFooterView) inflater.inflate(R.layout.hot_recycleview_footer, parent, false);
                }
                v = footerView;
                break;
            case 8:
                v = inflater.inflate(R.layout.view_main_list_card_topics, parent, false);
                break;
            case 9:
                v = inflater.inflate(R.layout.view_main_list_card_firsthead, parent, false);
                break;
            case 10:
                v = inflater.inflate(R.layout.view_main_list_card_head, parent, false);
                break;
            case 11:
                v = inflater.inflate(R.layout.view_main_list_interactive_card_text, parent, false);
                break;
            case 12:
                v = inflater.inflate(R.layout.view_main_list_interactive_card_img, parent, false);
                break;
            case 13:
                v = inflater.inflate(R.layout.view_main_list_interactive_vote_card_text, parent, false);
                break;
            case 14:
                v = inflater.inflate(R.layout.view_main_list_interactive_vote_card_img, parent, false);
                break;
        }

        // Every view that implements GlideRequestManagerAware gets the adapter's RequestManager,
        // so image loads follow its lifecycle.
        if(v instanceof  GlideRequestManagerAware) ((GlideRequestManagerAware)v).setGlideRequestManager(requestManager);
        return new ItemViewHolder(v);
    }

    public void bindItem(final ItemViewHolder itemViewHolder, final int position) {
        // Works out the type again from the data rather than reading it from the holder.
        int itemType = getItemViewType(position);
        switch (itemType){
            case 6:

                break;
            case 8:
                ((MainListTopicsCardView)itemViewHolder.itemView).bindTopics(((HotTopicCardBean)items.get(position)).topicsBean);
                break;
            case 9:
                ((MainListFirstHeadCardView)itemViewHolder.itemView).bind((FirstHeadCardBean) items.get(position));
                break;
            case 10:
                ((MainListHeadCardView)itemViewHolder.itemView).bind((HeadCardBean) items.get(position));
                break;
            default:
                //main list cards
                if(itemViewHolder.itemView instanceof MainListBaseCardView){
                    MainListBaseCardView itemView = (MainListBaseCardView) itemViewHolder.itemView;
                    itemView.setUid(uid);
                    // In edit mode a card's delete action calls removeItem with the card's key,
                    // which is compared with each bean's id.
                    itemView.setEditMode(true, new MainListBaseCardView.TopicEditListener() {
                        @Override
                        public void onCardDeleted(String uniqueKey) {
                            removeItem(uniqueKey);
                        }
                    });
                    itemView.setHotData((MainListCardBean) items.get(position), 6);

                    //点击引导
                    if(pendingGuide && showGuide&&position==0){
                        final View title = itemView.findViewById(R.id.topic_title);
                        if(title!=null){
                            // post defers creating the popup to a later UI-thread message, after
                            // this bind returns.
                            title.post(new Runnable() {
                                @Override
                                public void run() {
                                    tipView = new MessagePopup(true, title, "点击进入主题站");
                                }
                            });
                            // The preference and the flag are cleared before the posted popup
                            // runs, so rebinding position 0 never schedules a second hint.
                            SettingsPrefs.clearNeedShowHotGuide(title.getContext().getApplicationContext());
                            showGuide = false;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Scans for the first card whose id equals uniqueKey, removes it and stops; the whole list is
     * redrawn afterwards either way.
     */
    private void removeItem(String uniqueKey) {
        int length = items.size();
        for(int i=0;i<length;i++){
            MainListCardBean itemCard = (MainListCardBean) items.get(i);
            if(itemCard.id.equals(uniqueKey)){
                items.remove(i);
                if(isSelf){
                    // Decrements the publish count held statically on UserHomeActivity; updateUser
                    // is called only when the context is a UserHomeActivity.
                    UserHomeActivity.mUserNum.publishCount--;
                    if(context instanceof UserHomeActivity)  {
                        ((UserHomeActivity)context).updateUser();
                    }

                    // Deleting the last card makes the activity reload its publish data.
                    if(items.size()==0){
                        ((UserHomeActivity)context).initPublishData();
                    }
                }
                break;
            }
        }
        // Runs even when no id matched, so the list is redrawn regardless.
        notifyDataSetChanged();
    }

    /**
     * Counts items only, leaving out the footer row, and returns 0 when items is null.
     */
    public int getDataCount() {
        return items != null ? items.size() : 0;
    }

}
