/*
 * Editable card for one vote option that keeps a PublishVoteBean in step with its views. Child
 * views are looked up in onFinishInflate, so setData can only run after inflation. setData fills
 * the label, title, picture and delete button from the bean. Later edits to the text are written
 * back into that same bean and reported through ImageListener, whose add and delete callbacks
 * receive the bean itself.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.PublishVoteBean;

public class
AddVoteCardView extends LinearLayout implements TextWatcher {
    private TextView voteNumText;
    private EditText voteEdit;
    private CustomRoundImageView voteImage;
    private ImageView voteDeleteImg;
    private PublishVoteBean voteBean;
    private ImageListener listener;
    private Context context;

    public AddVoteCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setData(PublishVoteBean vote, int num) {
        this.voteBean = vote;
        if (voteBean != null) {
            // Only positions 0 and 1 set a label; any other num leaves the label text as it was.
            if (num == 0)
                voteNumText.setText("选项一");
            else if (num == 1)
                voteNumText.setText("选项二");
            voteEdit.setText(voteBean.title);
            // The picture loads from the bean's url as a bitmap, with the placeholder drawable
            // shown while it loads.
            com.bumptech.glide.Glide
                    .with(context)
                    .load(voteBean.url)
                    .asBitmap()
                    .placeholder(R.drawable.ic_release_picture)
                    .into(voteImage);
            // The delete button is hidden but keeps its space when there is no url, so an option
            // without a picture offers only the add action.
            if (TextUtils.isEmpty(voteBean.url)) {
                voteDeleteImg.setVisibility(
                        View.INVISIBLE
                );
            } else {
                voteDeleteImg.setVisibility(
                        View.VISIBLE
                );
            }

        }
    }

    public void setImageListener(ImageListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        voteNumText = (TextView) findViewById(R.id.vote_num);
        voteEdit = (EditText) findViewById(R.id.vote_text);
        voteImage = (CustomRoundImageView) findViewById(R.id.vote_image);
        voteDeleteImg = (ImageView) findViewById(R.id.vote_delete_img);
        // The card is its own TextWatcher, and afterTextChanged is the only callback with a body.
        voteEdit.addTextChangedListener(this);
        voteImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.addImage(voteBean);
                }
            }
        });

        voteDeleteImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.deleteImage(voteBean);
                }
            }
        });
    }

    public PublishVoteBean getData() {
        // Copies the current field text into the bean, converted to a String, before returning the
        // bean.
        voteBean.title = voteEdit.getText() + "";
        return voteBean;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, including the one caused by setText in setData, so the bean's title
        // and the listener follow the field.
        voteBean.title = s + "";
        listener.textChanged(s + "");
    }

    public interface ImageListener {
        void addImage(PublishVoteBean vote);

        void deleteImage(PublishVoteBean vote);

        void textChanged(String title);
    }
}
