/*
 * Binds a long-article card: the title, a short description or a read-full-text prompt, an
 * optional cover image and a long-press copy menu. bindData reads getData().content and
 * content.cover without null checks, so both must be present.
 */
package com.nornedex.infomation.infolist.view.singlesite;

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

/**
 * 单图文长文类型
 *
 */
public class SingleSiteLongTextCardView extends SingleSiteBaseCardView
{

    private TextView contentText;
    private TextView titleText;
    private ImageView coverImage;

    public SingleSiteLongTextCardView(Context context,
            AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        contentText = (TextView) findViewById(R.id.text_content);
        titleText = (TextView) findViewById(R.id.text_title);
        coverImage = (ImageView) findViewById(R.id.img_top);
    }

    @Override
    public void bindData()
    {
        super.bindData();
        titleText.setText(getData().content.title);
        // A null or empty description is replaced by a prompt to tap and read the full article;
        // that prompt is also what the copy action copies.
        if (TextUtils.isEmpty(getData().content.desc))
        {
            contentText.setText("点击阅读全文");
        }
        else
        {
            contentText.setText(getData().content.desc);
        }
        setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                ActionSheetDialog dialog = new ActionSheetDialog(getContext(),
                        R.style.TMShowDialog_FadeAnimation);
                // Centered sheet 72% of the card's width; its single item, code 0, copies
                // contentText to the clipboard, and returning true consumes the long-press.
                dialog.setGravity(Gravity.CENTER).setBackground(
                        R.drawable.tm_common_dialog_style_one_bg).setWidth((int)(getWidth() * 0.72f)).addMenuItem(0, "复制").setOnMenuClickListener(new ActionSheetDialog.MenuClickListener() {
                    
                    @Override
                    public boolean onMenuClick(ActionSheetDialog.MenuItem item) {
                        if(item.getCode() == 0){
                            PushCommentActivity.copyToClipboard(getContext().getApplicationContext(), contentText.getText().toString());
                            Toast.makeText(getContext(), "复制成功!", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                }).show();
                return true;
            }
        });
        // A null or empty cover URL hides the image view. Otherwise the view is shown again, so a
        // rebound card gets its own cover, center-cropped with a fade-in.
        if(TextUtils.isEmpty(getData().content.cover.url)){
            coverImage.setVisibility(GONE);
        }else{
            coverImage.setVisibility(VISIBLE);
            glideManager
            .load(getData().content.cover.url)
            .asBitmap()
            .animate(R.anim.crop_image_fade_anim)
            .transform(
                    new BitmapTransformation[] { new CenterCrop(
                            getContext()) }).into(coverImage);
        }
    }
}
