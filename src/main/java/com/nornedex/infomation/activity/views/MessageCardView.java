/*
 * A recycler card that shows a message title with either an icon or a Lottie loading animation,
 * chosen by the bean's tag flag. initViews looks up the child views, and it must run before
 * bindData, which uses them. On onReset, a card whose flag is 2 walks up its parents and reloads
 * the comment panel that holds it.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.MessageCardBean;
import com.nornedex.infomation.utils.DensityUtils2;

public class MessageCardView extends CardLayout<MessageCardBean> {

    ImageView iconView;
    TextView titleView;
    LottieAnimationView loadingView;
    /**
     * Starts at 300 and is replaced by 96 dp converted to pixels in initViews.
     */
    int iconSize = 300;
    public MessageCardView(Context context) {
        super(context);
    }

    public MessageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews() {
        iconView = (ImageView)findViewById(R.id.iv_refresh);
        titleView = (TextView)findViewById(R.id.tv_load);
        loadingView = (LottieAnimationView) findViewById(R.id.pro_load);
        iconSize = DensityUtils2.dpToPx(96);
    }


    @Override
    public void bindData(int position, MessageCardBean data) {

        // A null bean leaves cardBean and the views untouched, so a recycled card keeps showing
        // its last data.
        if (data != null) {
                cardBean = data;
                titleView.setText(cardBean.getTitle());
                iconView.setImageResource(cardBean.getIcon());
                // Flags 1 and 2 both show only the icon and stop the animation. Any other value,
                // for example 0, hides the icon and plays the animation.
                if (cardBean.getTagFlag() == 1) {
                    //只显示图标无加载动画
                    iconView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    // Cancelling stops a loop left running when this recycled view last showed a
                    // loading card.
                    loadingView.cancelAnimation();
                } else if (cardBean.getTagFlag() == 2) {
                    //只显示图标无加载动画
                    iconView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    loadingView.cancelAnimation();
                }else{
                    //只显示加载动画
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.playAnimation();
                    iconView.setVisibility(View.GONE);
                }
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // cardBean must have been stored by a non-null bindData before this runs. Only cards with
        // flag 2 go on to trigger a reload.
        if(cardBean.getTagFlag()!=2){
            return;
        }

        // The expected chain is this card inside a RecyclerView, inside a FrameLayout, whose own
        // parent is the panel. Any other arrangement does nothing.
        if(getParent()!=null&&getParent() instanceof RecyclerView&&getParent().getParent()!=null&&getParent().getParent() instanceof FrameLayout){
            //向上查找到FrameLayout，如果其父布局是CommentPannelLayout则加载第一页
            //否则是SubCommentPannelLayout则刷新数据
            if(getParent().getParent().getParent()!=null&& getParent().getParent().getParent() instanceof CommentPannelLayout){
                ((CommentPannelLayout) getParent().getParent().getParent()).loadFirstPage();
            }else if(getParent().getParent().getParent()!=null&& getParent().getParent().getParent() instanceof SubCommentPannelLayout){
                ((SubCommentPannelLayout) getParent().getParent().getParent()).refreshData();
            }
        }
    }



    /**
     * Passing the parent with attachToRoot false gives the card the parent's layout params without
     * adding it. The cast needs the layout root to be a CardLayout.
     */
    public static CardLayout create(Context context, ViewGroup parent){
            return (CardLayout) LayoutInflater.from(context).inflate(R.layout.view_message_item, parent, false);
    }
}
