/*
 * Builds a fixed list of share targets when the adapter is constructed, shows each one as a
 * ShareCardView, and reports the tapped entry's id to a listener. loadItems adds the save-to-phone
 * entry only for arrangement 1, then the entries for each third-party app that PackageManager
 * reports as installed. It then sorts by id, so the display order follows ids 0 to 5 rather than
 * the order in which entries were added. An arrangement other than 1 or 2 adds nothing, leaving
 * the list empty.
 */
package com.nornedex.infomation.infolist.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.infolist.bean.ShareEntity;
import com.nornedex.infomation.infolist.view.ShareCardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter {
    /**
     * Filled once by loadItems and kept in ascending id order after the sort.
     */
    private List<ShareEntity> shareItems = new ArrayList<>();
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindHolder((ShareViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * The id passed back is the entry's id, which acts as the share type: 0 for save-to-phone and
     * 1 to 5 for the third-party targets.
     */
    public interface ItemClickListener {
        void onItemClick(int shareType);
    }

    private ItemClickListener clickListener;
    private Context context;
    /**
     * The context is used for both package lookups and inflation. The list is built right away, so
     * it reflects which apps are installed at construction time.
     */
    public ShareAdapter(Context context, int arrangement) {
        this.context = context;
        loadItems(arrangement);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return shareItems.size();
    }

    /**
     * Every row uses the same layout, so the view type argument is ignored.
     */
    public ShareViewHolder createHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View item = inflater.inflate(R.layout.l_share_item, parent, false);
        return new ShareViewHolder(item);
    }

    public void bindHolder(ShareViewHolder holder, int position) {
        ((ShareCardView) holder.itemView).setData(shareItems.get(position));
    }

    /**
     * RecyclerView uses this id only when stable ids are enabled.
     */
    @Override
    public long getItemId(int position) {
        return shareItems.get(position).id;
    }

    public class ShareViewHolder extends RecyclerView.ViewHolder {
        public ShareViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Looks up the entry at the holder's current adapter position when the
                        // click happens, not at bind time.
                        clickListener.onItemClick(shareItems.get(getAdapterPosition()).id);
                    }
                }
            });
        }
    }

    private void addSaveToPhone() {
        ShareEntity saveShare = new ShareEntity(0, "保存到手机", R.drawable.icon_share_save_to_phone);
        shareItems.add(saveShare);
    }

    /**
     * Each installed app adds two entries with ids that are not consecutive: ids 1 and 4 here, and
     * 2 and 5 for the next check. The final sort then interleaves them by id.
     */
    private void addQqItems() {
        boolean isInstalled = isAppInstalled("com.tencent.mobileqq");
        if (isInstalled) {
            ShareEntity qqShare = new ShareEntity(1, "QQ", R.drawable.icon_share_qq);
            ShareEntity qzoneShare = new ShareEntity(4, "QZone", R.drawable.icon_share_qzone);
            shareItems.add(qqShare);
            shareItems.add(qzoneShare);
        }
    }

    private void addWechatItems() {
        boolean isInstalled = isAppInstalled("com.tencent.mm");
        if (isInstalled) {
            ShareEntity wechatShare = new ShareEntity(2, "微信", R.drawable.icon_share_wechat);
            ShareEntity momentsShare = new ShareEntity(5, "朋友圈", R.drawable.icon_share_moments);
            shareItems.add(wechatShare);
            shareItems.add(momentsShare);
        }
    }

    private void addWeiboItem() {
        boolean isInstalled = isAppInstalled("com.sina.weibo");
        if (isInstalled) {
            ShareEntity weiboShare = new ShareEntity(3, "新浪微博", R.drawable.icon_share_weibo);
            shareItems.add(weiboShare);
        }
    }

    /**
     * A missing package raises NameNotFoundException, which is reported as not installed. Flags of
     * 0 request no extra package details.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(uri, 0);
            if(pi != null) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 1：包含“保存到手机”；2：只有第三方分享
    private void loadItems(int arrangement) {
        switch (arrangement) {
            case 1:
                addSaveToPhone();
                addQqItems();
                addWechatItems();
                addWeiboItem();
                break;
            case 2:
                addQqItems();
                addWechatItems();
                addWeiboItem();
                break;
        }

        // Example: arrangement 2 with only the packages for ids 2, 5 and 3 installed adds them in
        // the order 2, 5, 3, and the sort turns this into 2, 3, 5.
        Collections.sort(shareItems, idComparator);
    }

    Comparator<ShareEntity> idComparator = new Comparator<ShareEntity>(){
        @Override
        public int compare(ShareEntity lhs, ShareEntity rhs) {
            return compareIds(lhs, rhs);
        }

        public int compareIds(ShareEntity lhs, ShareEntity rhs) {
            // Subtraction cannot overflow here because the ids are the small non-negative
            // constants set above.
            return lhs.id - rhs.id;
        }
    };
}
