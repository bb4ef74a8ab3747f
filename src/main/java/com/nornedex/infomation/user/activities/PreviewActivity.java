/*
 * Shows a single image from a URL on a square view as wide as the screen; any tap on the image
 * closes the screen. Callers start it through openPreview, which places the URL in the "url" extra
 * that loadImage reads.
 */
package com.nornedex.infomation.user.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.nornedex.infomation.R;

public class PreviewActivity extends Activity implements View.OnClickListener {
    private ImageView imageView;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_activity);
        initImageView();
        loadImage();
    }

    private void initImageView() {
        imageView = (ImageView) findViewById(R.id.image);
        imageView.setOnClickListener(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        int width = this.getResources().getDisplayMetrics().widthPixels;
        // Sets the height equal to the screen width in pixels, so a 1080-pixel-wide display gets a
        // 1080 by 1080 image area.
        layoutParams.height = width;
    }

    private void loadImage() {
        imageUrl = getIntent().getStringExtra("url");
        // Loads as a bitmap with a fade animation, showing the placeholder until the image is
        // ready.
        Glide.with(this).load(imageUrl).asBitmap()
                .animate(R.anim.crop_image_fade_anim)
                .placeholder(R.mipmap.ic_placeholder).into(imageView);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Passes the URL under the "url" key, which must match the key loadImage reads.
     */
    public static void openPreview(Context context, String url) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
