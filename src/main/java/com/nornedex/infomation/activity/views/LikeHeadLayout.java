/*
 * Shows who liked a moment. setLikeUsers asks CommunityApi for the moment's detail, and the
 * answer's like list goes to bindLikes. bindLikes rebuilds the row as up to eight 28dp round
 * avatars, each opening that user's home page, followed by a count text. cardId and loading hold
 * the latest request. A new call or detaching from the window unsubscribes the pending one, and an
 * answer for an id other than the latest one is dropped.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.transform.CircleTransform;
import com.nornedex.infomation.infolist.bean.LikeBean;
import com.nornedex.infomation.infolist.bean.LikeListBean;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.user.service.UserUtils;

import rx.Subscriber;
import rx.Subscription;

/**
 * Row of the avatars of the users who liked a moment, followed by the number of likes. The likers
 * come with the moment's detail (listLike); a tap on an avatar opens that user's home page.
 */
public class LikeHeadLayout extends LinearLayout {

    /** at most this many avatars; the count covers the rest */
    private static final int MAX_HEADS = 8;

    /**
     * The moment asked for last; onNext compares against it to drop answers for older ids.
     */
    private String cardId;
    /**
     * The pending detail request, or null when there is none.
     */
    private Subscription loading;

    public LikeHeadLayout(Context context) {
        super(context);
        init();
    }

    public LikeHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LikeHeadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Loads the likers of the moment cardId (api/medium/detail) and shows them. The row hides
     * itself when nobody liked it; a failed load leaves it as it was.
     */
    public void setLikeUsers(String cardId) {
        // Set before the empty check, so an empty id still drops answers for older ids; the row
        // keeps its current children and visibility.
        this.cardId = cardId;
        if (loading != null) {
            loading.unsubscribe();
            loading = null;
        }
        if (TextUtils.isEmpty(cardId)) {
            return;
        }
        final String requested = cardId;
        // Users who are not logged in are sent as an empty uid.
        String uid = UserUtils.isLogin() ? UserUtils.getUid() : "";
        loading = CommunityApi.getMediumDetail(uid, cardId).subscribe(new Subscriber<MainListCardBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(MainListCardBean card) {
                // A later setLikeUsers for another moment wins over an answer still on its way.
                if (card != null && requested.equals(LikeHeadLayout.this.cardId)) {
                    bindLikes(card.listLike);
                }
            }
        });
    }

    private void bindLikes(LikeListBean likes) {
        // Clears the previous moment's avatars and count before anything is added, so rebinding
        // never stacks rows.
        removeAllViews();
        if (likes == null || likes.list == null || likes.list.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        Context context = getContext();
        int headSize = dp(28);
        // With 12 likers, 8 avatars are shown and the count text covers the whole number.
        int shown = Math.min(MAX_HEADS, likes.list.size());
        for (int i = 0; i < shown; i++) {
            final LikeBean like = likes.list.get(i);
            ImageView head = new ImageView(context);
            LayoutParams params = new LayoutParams(headSize, headSize);
            params.rightMargin = dp(6);
            addView(head, params);
            // CenterCrop runs first to make the bitmap square, then CircleTransform cuts it round;
            // dontAnimate skips Glide's fade.
            Glide.with(context).load(like.icon).asBitmap()
                    .placeholder(R.drawable.placeholder_oval_drawable_bg)
                    .error(R.drawable.placeholder_oval_drawable_bg)
                    .transform(new BitmapTransformation[]{new CenterCrop(context), new CircleTransform(context, 0)})
                    .dontAnimate()
                    .into(head);
            head.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A liker without a uid still gets an avatar, but tapping it does nothing.
                    if (!TextUtils.isEmpty(like.uid)) {
                        Intent intent = new Intent(getContext(), UserHomeActivity.class);
                        intent.putExtra("uid", like.uid);
                        getContext().startActivity(intent);
                    }
                }
            });
        }
        // The server's total wins when it is positive; with 12 in the list and a total of 40 the
        // text reads 40人赞过, and with no meta or a total of 0 it reads 12人赞过.
        int total = likes.meta != null && likes.meta.getTotal() > 0 ? likes.meta.getTotal() : likes.list.size();
        TextView countView = new TextView(context);
        countView.setText(total + "人赞过");
        countView.setTextColor(Color.parseColor("#FF9E9E9E"));
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Needed because an earlier empty list left the row GONE.
        setVisibility(VISIBLE);
    }

    private int dp(float value) {
        // Converts dp to pixels, rounding to the nearest pixel: 6dp at density 2.75 is 16.5, plus
        // 0.5 gives 17.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops an answer that comes after detaching from rebuilding the row.
        if (loading != null) {
            loading.unsubscribe();
            loading = null;
        }
    }
}
