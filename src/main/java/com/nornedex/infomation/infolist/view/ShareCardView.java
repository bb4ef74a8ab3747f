/*
 * Row view that shows one ShareEntity as an icon and a title. onFinishInflate finds the two child
 * views by id, so setData works only after inflation, and share_img_id must be a drawable resource
 * id.
 */
package com.nornedex.infomation.infolist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.infolist.bean.ShareEntity;

public class ShareCardView extends LinearLayout {
    private Context context;
    private ImageView iconView;
    private TextView titleView;
    public ShareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * If this is called before inflation finishes, both view fields are still null and the call
     * throws.
     */
    public void setData(final ShareEntity entity){
        iconView.setImageResource(entity.share_img_id);
        titleView.setText(entity.share_title);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.share_item_img);
        titleView = (TextView) findViewById(R.id.share_item_tv);
    }
}
