/*
 * The vote entry of the publish screen. setData shows the vote title and, when the bean has an
 * image url, a picture beside it, and a tap anywhere on the card calls editVote. The children are
 * found in onFinishInflate, so setData only works after inflation.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.adapters.PublishAdapter;
import com.nornedex.infomation.activity.beans.PublishVoteBean;

public class PublishVoteCardView extends LinearLayout {

    private Context context;
    private CustomRoundImageView voteImage;
    private TextView voteText;
    private PublishAdapter.PublishActionListener voteListener;
    private PublishVoteBean voteBean;
    private LinearLayout itemContainer;

    public PublishVoteCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setData(PublishVoteBean bean) {
        voteBean = bean;
        voteText.setText(voteBean.title);
        // With no url, the image leaves the layout and the container centres the title. With a
        // url, the title sits beside the image, vertically centred.
        if (TextUtils.isEmpty(bean.url)) {
            voteImage.setVisibility(GONE);
            itemContainer.setGravity(Gravity.CENTER);
        } else {
            voteImage.setVisibility(VISIBLE);
            itemContainer.setGravity(Gravity.CENTER_VERTICAL);
            com.bumptech.glide.Glide.with(context).load(voteBean.url).asBitmap().into(voteImage);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        voteImage = (CustomRoundImageView) findViewById(R.id.vote_image);
        voteText = (TextView) findViewById(R.id.vote_text);
        itemContainer = (LinearLayout) findViewById(R.id.ll_item_container);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // voteListener is used without a null check, so setListener must be called before
                // the card can be tapped.
                voteListener.editVote();
            }
        });
    }

    public void setListener(PublishAdapter.PublishActionListener listener) {
        voteListener = listener;
    }
}
