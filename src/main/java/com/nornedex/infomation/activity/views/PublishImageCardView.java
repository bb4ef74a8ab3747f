/*
 * One cell of the publish image grid, showing either an add button or a loaded picture with a
 * delete button. onFinishInflate finds the children, sizes the cell from the screen width and
 * wires the clicks to the PublishActionListener. setData then picks which children show for a bean
 * and keeps the holder whose adapter position a preview needs. getRect and getSrcDrawable expose
 * the picture's on-screen bounds and current drawable.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.adapters.PublishAdapter;
import com.nornedex.infomation.activity.beans.PublishImageBean;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.DisplayUtils;

public class PublishImageCardView extends RelativeLayout {

    private Context context;
    private PublishImageBean imageBean;
    private ImageView addImageButton;
    private ImageView deleteButton;
    private CustomRoundImageView selectedImage;
    private PublishAdapter.PublishActionListener imageListener;
    /**
     * Read only when the picture is tapped, to pass its current adapter position to previewImage.
     */
    private PublishAdapter.PublishViewHolder viewHolder;

    public PublishImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setData(PublishImageBean bean, PublishAdapter.PublishViewHolder viewHolder) {
        imageBean = bean;
        this.viewHolder = viewHolder;
        // The url "add_image_view" marks the add slot. Any other url, including an empty one, is
        // shown as a picture with its delete button. INVISIBLE rather than GONE keeps the hidden
        // views' space, so both kinds of cell lay out alike.
        if ("add_image_view".equals(imageBean.url)) {
            selectedImage.setVisibility(INVISIBLE);
            deleteButton.setVisibility(INVISIBLE);
            addImageButton.setVisibility(VISIBLE);
        } else {
            selectedImage.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
            addImageButton.setVisibility(INVISIBLE);
            // The place_color placeholder fills the cell until the bitmap arrives.
            com.bumptech.glide.Glide.with(context).load(imageBean.url).asBitmap().placeholder(R.color.place_color).into(selectedImage);
        }
    }

    public void setImageListener(PublishAdapter.PublishActionListener listener) {
        imageListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        selectedImage = (CustomRoundImageView) findViewById(R.id.selected_image_view);
        addImageButton = (ImageView) findViewById(R.id.add_image);
        deleteButton = (ImageView) findViewById(R.id.delete_img);

        // resizeViews changes the layout params this view already has, so they must be non-null
        // when inflation finishes.
        resizeViews();
        addImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the add button is gated by ClickThrottle.isClickAllowed; delete and preview
                // act on every tap.
                if (ClickThrottle.isClickAllowed() && imageListener != null) {
                    imageListener.addImage();
                }
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageListener != null) {
                    imageListener.deleteImage(imageBean);
                }
            }
        });

        selectedImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty url means the picture has no address yet, so a short "uploading" toast
                // shows instead of a preview.
                if (TextUtils.isEmpty(imageBean.url)) {
                    Toast.makeText(context, "图片上传中...", Toast.LENGTH_SHORT).show();
                } else if (imageListener != null) {
                    imageListener.previewImage(viewHolder.getAdapterPosition());
                }
            }
        });

        selectedImage.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long press keeps it from doing anything and stops it from also
                // firing as a click.
                return true;
            }
        });

    }

    private void resizeViews() {
        // A third of the screen width after 40 dp. For example, a 1080 px screen at density 3
        // gives (1080 - 120) / 3 = 320 px per cell.
        int size = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(40)) / 3;

        ViewGroup.LayoutParams selfParams = this.getLayoutParams();
        selfParams.width = size;
        selfParams.height = size;
        setLayoutParams(selfParams);

        // The picture and add button are 20 dp smaller than the cell, so 320 - 60 = 260 px in that
        // example.
        int imageSize = size - DisplayUtils.dpToPx(20);

        // The cast to RelativeLayout params requires both children to sit directly in this layout.
        LayoutParams imageParams = (LayoutParams) selectedImage.getLayoutParams();
        imageParams.width = imageSize;
        imageParams.height = imageSize;
        selectedImage.setLayoutParams(imageParams);

        LayoutParams addParams = (LayoutParams) addImageButton.getLayoutParams();
        addParams.width = imageSize;
        addParams.height = imageSize;
        addImageButton.setLayoutParams(addParams);
    }

    public Rect getRect() {
        Rect rect = new Rect();
        // The rect covers only the picture's visible part, in global coordinates.
        selectedImage.getGlobalVisibleRect(rect);
        return rect;
    }

    public Drawable getSrcDrawable() {
        // selectedImage is null until onFinishInflate runs. After that this returns whatever is
        // shown, the loaded picture or the placeholder.
        return selectedImage == null ? null : selectedImage.getDrawable();
    }
}
