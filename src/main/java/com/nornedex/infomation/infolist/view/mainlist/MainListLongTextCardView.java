/*
 * Fills a long-text card with a title, a description and an optional cover image, and adds a
 * long-press dialog that copies the description. refresh relies on onFinishInflate having bound
 * the three views, and it reads getData().content and content.cover without null checks.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.PushCommentActivity;
import com.nornedex.infomation.activity.views.dialog.ActionSheetDialog;

public class MainListLongTextCardView extends MainListBaseCardView {

    private TextView titleText;
    private TextView descText;
    private ImageView topImage;

    public MainListLongTextCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        descText = (TextView) findViewById(R.id.text_content);
        titleText = (TextView) findViewById(R.id.text_title);
        topImage = (ImageView) findViewById(R.id.img_top);
    }

    @Override
    public void refresh() {
        super.refresh();
        // The title is set as it arrives; a null title leaves the view empty.
        titleText.setText(getData().content.title);
        // A null or empty desc falls back to a fixed prompt to read the full text, so the
        // description line is never blank. In that case the copy action copies the prompt.
        if (!TextUtils.isEmpty(getData().content.desc)) {
            descText.setText(getData().content.desc);
        }else{
            descText.setText("点击阅读全文");
        }
        // The listener is replaced on each refresh. The copied text is whatever descText shows
        // when the menu item is tapped.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new ActionSheetDialog(getContext(), R.style.TMShowDialog_FadeAnimation).setGravity(Gravity.CENTER)
                        .setBackground(R.drawable.tm_common_dialog_style_one_bg)
                        .setWidth((int)(getWidth()*0.72f)).addMenuItem(0, "复制")

                        .setOnMenuClickListener(new ActionSheetDialog.MenuClickListener() {

                            @Override
                            public boolean onMenuClick(ActionSheetDialog.MenuItem item) {
                                int index = item.getCode();
                                if (index == 0) {
                                    PushCommentActivity.copyToClipboard(getContext().getApplicationContext(), descText.getText().toString());
                                    Toast.makeText(getContext(), "复制成功!", Toast.LENGTH_SHORT).show();
                                }
                                return true;
                            }
                        }).show();
                return true;
            }
        });

        // The cover is hidden when its url is null or empty. Otherwise it is center-cropped and
        // fades in.
        if (TextUtils.isEmpty(getData().content.cover.url)) {
            topImage.setVisibility(GONE);
        } else {
            topImage.setVisibility(VISIBLE);
            glideRequestManager.load(getData().content.cover.url).asBitmap().animate(R.anim.crop_image_fade_anim).transform(new BitmapTransformation[]{new CenterCrop(getContext())}).into(topImage);
        }

    }
}
