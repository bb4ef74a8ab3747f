/*
 * Shows one promotional banner image in a list and sends taps to a URI, reporting show and click
 * events to a statistics agent. The "where" label comes from the parent's id (the focus list or
 * the hot list) or, failing both, from whether the host activity is a topic screen. If none of
 * these match, no event is sent. setGlideRequestManager must be called before bindData, because
 * bindData loads the image through that manager. setActive and deactivate are empty, so list
 * activation has no effect on this card.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.UriRouter;
import com.nornedex.infomation.activity.views.GlideRequestManagerAware;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.infolist.bean.FlowOperateBean;
import com.nornedex.infomation.infolist.view.item.ListItem;
import com.nornedex.infomation.utils.ClickThrottle;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

public class MainListOperateCardView extends LinearLayout implements GlideRequestManagerAware, ListItem {

    RequestManager glideRequestManager;
    private ImageView operateImage;
    /**
     * Set on the first attach and never reset, so the show event fires at most once per view
     * instance, even when the view is detached and attached again.
     */
    boolean shownReported = false;
    public MainListOperateCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        operateImage = (ImageView) findViewById(R.id.operate_img);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shownReported) {
            shownReported = true;
            Context context = getContext();
            // The checks run in order, so a parent with the focus id takes priority. The activity
            // check is used only when the parent has neither list id.
            if (getParent() != null && ((ViewGroup) getParent()).getId() == R.id.main_list_focus) {
                MxStatisticsAgent.onEvent("Interaction_OperationPosition_Show_ZJ", "where", "Follow");
            } else if (getParent() != null && ((ViewGroup) getParent()).getId() == R.id.main_list_hot) {
                MxStatisticsAgent.onEvent("Interaction_OperationPosition_Show_ZJ", "where", "Hot");
            } else if (context instanceof InteractiveTopicActivity || context instanceof SingleTopicActivity) {
                MxStatisticsAgent.onEvent("Interaction_OperationPosition_Show_ZJ", "where", "ThemeStation");
            }
        }
    }

    public void bindData(FlowOperateBean operate) {
        // With a null or empty img, no load is started, so the view keeps whatever drawable it
        // already had.
        if (!TextUtils.isEmpty(operate.img)) {
            glideRequestManager.load(operate.img).asBitmap().placeholder(R.drawable.main_list_img_placeholder).error(R.drawable.main_list_img_placeholder).animate(R.anim.crop_image_fade_anim).into(operateImage);
        }
        // The height is recalculated on every bind, whether or not an image was requested.
        adjustImageHeight();
        // With an empty uri, any earlier click listener is cleared.
        if (!TextUtils.isEmpty(operate.uri)) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click event uses the same three-way "where" choice as the show event,
                    // and the URI opens even when no event is sent.
                    if(ClickThrottle.isClickAllowed()){
                        Context context = getContext();
                        if (getParent() != null && ((ViewGroup) getParent()).getId() == R.id.main_list_focus) {
                            MxStatisticsAgent.onEvent("Interaction_OperationPosition_Click_ZJ", "where", "Follow");
                        } else if (getParent() != null && ((ViewGroup) getParent()).getId() == R.id.main_list_hot) {
                            MxStatisticsAgent.onEvent("Interaction_OperationPosition_Click_ZJ", "where", "Hot");
                        } else if (context instanceof InteractiveTopicActivity  || context instanceof SingleTopicActivity) {
                            MxStatisticsAgent.onEvent("Interaction_OperationPosition_Click_ZJ", "where", "ThemeStation");
                        }
                        UriRouter.openUri(getContext(), operate.uri);

                    }

                }
            });
        } else {
            setOnClickListener(null);
        }
    }

    // Scales the image height with the screen width (516px high at 1080px wide)
    private int adjustImageHeight() {
        // For example, a 720px-wide screen gives 720 / 1080 = 0.667, and 516 × 0.667 = 344px after
        // the int cast truncates.
        ViewGroup.LayoutParams params = operateImage.getLayoutParams();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float scaleWidth = dm.widthPixels / 1080f;
        int scaleheight = (int)(516 * scaleWidth);

        params.height = scaleheight;
        operateImage.setLayoutParams(params);

        return scaleheight;
    }


    @Override
    public void setGlideRequestManager(RequestManager glideRequestManager) {
        this.glideRequestManager = glideRequestManager;
    }

    /**
     * Empty implementations of ListItem. This card does nothing when the list activates or
     * deactivates it.
     */
    @Override
    public void setActive(View ListView, int position) {
    }

    @Override
    public void deactivate(View ListView, int position) {
    }

    public RequestManager getGlideRequestManager() {
        return glideRequestManager;
    }

}
