/*
 * Shows a text post card with its author and, for source 6, a link to the card's topic in place of
 * the author. The base class binds the shared parts first. bindViews then fills the text, sets up
 * a long-press copy dialog and chooses between the author row and the topic row. Each bind sets
 * both rows' visibility again, so a recycled card never keeps a row shown for an earlier item.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.PushCommentActivity;
import com.nornedex.infomation.activity.views.dialog.ActionSheetDialog;
import com.nornedex.infomation.activity.views.transform.CircleBorderTransformation;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.utils.ClickThrottle;

public class MainListTextInteractiveCardView extends MainListBaseCardView {

    private TextView contentText;

    private LinearLayout userLayout;
    private ImageView userIcon;
    private TextView userNameText;

    private View topicLayout;
    private TextView topicNameText;

    public MainListTextInteractiveCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        contentText = (TextView) findViewById(R.id.text_content);
        userLayout = (LinearLayout) findViewById(R.id.ll_user_layout);
        userIcon = (ImageView) findViewById(R.id.iv_user_icon);
        userNameText = (TextView) findViewById(R.id.tv_user_name);

        topicLayout = findViewById(R.id.ll_topic_name_layout);
        topicNameText = (TextView) findViewById(R.id.tv_topic_name);
    }

    @Override
    public void bindViews(boolean isHot) {
        super.bindViews(isHot);

        // bindViews expects getData().content to be set.
        contentText.setText(getData().content.text);
        // A long press opens a centered dialog at 72% of the card's width (a 1000 px card gives
        // 720 px) with one menu item of code 0. Returning true consumes the press.
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new ActionSheetDialog(getContext(), R.style.TMShowDialog_FadeAnimation)
                        .setGravity(Gravity.CENTER)
                        .setBackground(R.drawable.tm_common_dialog_style_one_bg)
                        .setWidth((int) (getWidth() * 0.72f))
                        .addMenuItem(0, "复制")
                        .setOnMenuClickListener(new ActionSheetDialog.MenuClickListener() {
                            @Override
                            public boolean onMenuClick(ActionSheetDialog.MenuItem item) {
                                // This copies whatever the content view shows when the item is
                                // tapped, using the application context, then shows a short toast.
                                if (item.getCode() == 0) {
                                    PushCommentActivity.copyToClipboard(getContext().getApplicationContext(), contentText.getText().toString());
                                    Toast.makeText(getContext(), "复制成功!", Toast.LENGTH_SHORT).show();
                                }

                                // Returning true reports the menu tap as handled.
                                return true;
                            }
                        })
                        .show();
                return true;
            }
        });
        // The author row is hidden inside InteractiveTopicActivity and when the item has no user;
        // otherwise it shows the nickname and avatar.
        if (getContext() instanceof InteractiveTopicActivity || getData().user == null) {
            userLayout.setVisibility(GONE);
        } else {
            userLayout.setVisibility(VISIBLE);
            userNameText.setText(getData().user.nickname);
            // The avatar is loaded as a bitmap, center-cropped, then made round with a zero-width
            // border. dontAnimate skips the fade when rows are reused, and the error and
            // placeholder drawables cover a failed or pending load.
            glideRequestManager.load(getData().user.avatar)
                    .asBitmap()
                    .error(R.drawable.placeholder_oval_drawable_bg)
                    .placeholder(R.drawable.placeholder_drawable_bg)
                    .transform(new BitmapTransformation[]{new CenterCrop(userIcon.getContext().getApplicationContext()),
                            new CircleBorderTransformation(userIcon.getContext().getApplicationContext(), 0.0F)})
                    .dontAnimate()
                    .into(userIcon);

            userLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile opens only when ClickThrottle.isClickAllowed returns true, and
                    // it gets the user's uid under the key "uid".
                    if (ClickThrottle.isClickAllowed()) {
                        Intent intent = new Intent(getContext(), UserHomeActivity.class);
                        intent.putExtra("uid", getData().user.uid);
                        getContext().startActivity(intent);
                    }
                }
            });
        }
        // Source 6 hides the author and shows a link to the card's topic instead
        topicLayout.setVisibility(GONE);
        // This runs after the author branch, so for source 6 it overrides an author row made
        // visible above.
        if (getFrom() == 6) {
            userLayout.setVisibility(GONE);
            // The topic row is only ever made visible in this class. With an empty name it stays
            // hidden.
            if (!TextUtils.isEmpty(getData().topicName)) {
                topicLayout.setVisibility(VISIBLE);
                topicNameText.setText(getData().topicName);
                topicLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The target screen is chosen at tap time from the content type. The
                        // literal "interact" opens InteractiveTopicActivity; anything else,
                        // including null content or a null type, opens SingleTopicActivity. Both
                        // screens get topicId and topicName.
                        boolean isInteractiveCard = getData().content != null && getData().content.type != null && getData().content.type.equals("interact");
                        Intent intent = new Intent(getContext(), isInteractiveCard ? InteractiveTopicActivity.class : SingleTopicActivity.class);
                        intent.putExtra("topicId", getData().topicId);
                        intent.putExtra("topicName", getData().topicName);
                        getContext().startActivity(intent);
                    }
                });
            }

        }
    }
}
