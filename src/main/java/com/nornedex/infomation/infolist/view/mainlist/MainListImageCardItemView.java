/*
 * Shows one image tile with an optional corner badge. setImageUrl picks a GIF or long-image badge
 * from the bean's metadata and loads the URL through Glide into the image view that
 * onFinishInflate binds. setRadius records which corners to round, using a 3dp radius, or ALL with
 * a zero radius when given null.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.transform.CenterCropTransformation;
import com.nornedex.infomation.activity.views.transform.CornerStyle;
import com.nornedex.infomation.infolist.bean.ImageBean;
import com.nornedex.infomation.utils.DensityUtils2;

public class MainListImageCardItemView extends RelativeLayout {

    /**
     * These views stay null until onFinishInflate binds them from the inflated layout, so
     * setImageUrl must only run after inflation.
     */
    private ImageView imageView;
    private TextView moreNumView;
    private ImageView typeImageView;



    private CornerStyle.CornerPosition cornerPosition;


    public MainListImageCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageView) findViewById(R.id.img);
        moreNumView = (TextView) findViewById(R.id.more_num);
        typeImageView = (ImageView) findViewById(R.id.img_type);


    }

    public void setImageUrl(ImageBean imageBean) {
        // The GIF test runs first, so a tall GIF still gets the GIF badge. A 300x700 JPEG gets the
        // long badge because 700 > 600, while a 300x600 image gets no badge.
        if ("image/gif".equals(imageBean.info.mime)) {
            typeImageView.setVisibility(VISIBLE);
            typeImageView.setImageResource(R.drawable.pic_gif);
        }  else if (imageBean.info.height > imageBean.info.width * 2) {
            typeImageView.setVisibility(VISIBLE);
            typeImageView.setImageResource(R.drawable.pic_long);
        } else {
            typeImageView.setVisibility(GONE);
        }


        // The placeholder and error images are the same drawable. The crop transformation gets the
        // same tall-image test as the badge, so tiles marked long are cropped in that mode.
        Glide.with(getContext()).load(imageBean.url).asBitmap().placeholder(R.drawable.main_list_img_placeholder)
                .error(R.drawable.main_list_img_placeholder).animate(R.anim.crop_image_fade_anim)
                .transform(new BitmapTransformation[]{new CenterCropTransformation(getContext(), imageBean.info.height > imageBean.info.width * 2)}).
                                        into(imageView);

    }


    public void setRadius(CornerStyle.CornerPosition cornerPosition) {
        this.cornerPosition = cornerPosition;
        // A null position maps to ALL with a zero radius, which leaves the tile unrounded.
        if (this.cornerPosition == null) {
            this.cornerPosition = CornerStyle.CornerPosition.ALL;
            radius = 0;

        } else {
            radius = DensityUtils2.dp2px(3.0F);
        }
    }
    private int radius;



}
