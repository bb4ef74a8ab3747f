/*
 * Shows a bottom sheet for editing vote options, with one AddVoteCardView per option in a
 * RecyclerView, and hands the list back as a Serializable "data" extra with result code
 * PublishMoodActivity.RESULT_CODE_PUBLISH_VOTE. Options passed in under the intent's "data" extra
 * are loaded; otherwise the adapter starts from its reset items. Cards report typing and image
 * actions through the ImageListener callbacks. A picked image is stored on its option bean and
 * uploaded in the background, and the upload result is written back into that bean. The close
 * icon, the dimmed area, the back key and a successful add all leave through closeWithAnimation.
 */
package com.nornedex.infomation.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.adapters.AddVoteAdapter;
import com.nornedex.infomation.activity.beans.PublishImageBean;
import com.nornedex.infomation.activity.beans.PublishVoteBean;
import com.nornedex.infomation.activity.views.AddVoteCardView;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.user.entity.PickerPhotoPOJO;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.PhotoPicker;
import com.nornedex.infomation.utils.NetworkUtils;

import com.nornedex.infomation.net.api.ResultSubscriber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddVoteActivity extends Activity implements View.OnClickListener, AddVoteCardView.ImageListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AddVoteAdapter adapter;

    private View contentLayout;
    private RelativeLayout rootLayout;
    private ImageView closeImage;
    private TextView addButton;
    private View emptyView;

    /**
     * The option whose image is being picked; set in addImage and read when the picker returns in
     * onActivityResult.
     */
    private PublishVoteBean currentVoteBean;
    private List<String> currentImgList = new ArrayList<String>();
    /**
     * Once any option has an image, validateVotes requires every option to have an uploaded image.
     * This flag is cleared only when no card has a url left.
     */
    private boolean currentHasImg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this, true);
        setContentView(R.layout.activity_add_vote);
        initViews();
        initData();
    }

    private void initViews() {
        // Kept as a field because collectVoteList reads the cards through it.
        layoutManager = new LinearLayoutManager(this);
        rootLayout = (RelativeLayout) this.findViewById(R.id.main_view);
        contentLayout = this.findViewById(R.id.layout_content);
        recyclerView = (RecyclerView) this.findViewById(R.id.publish_vote_list);

        closeImage = (ImageView) this.findViewById(R.id.iv_close);
        addButton = (TextView) this.findViewById(R.id.tv_add);
        emptyView = this.findViewById(R.id.empty_view);
        
        // Fades the dimmed backdrop in over 300 ms while the content slides up.
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0F, 1F);
        mAlphaAnimation.setDuration(300);
        emptyView.startAnimation(mAlphaAnimation);
      //设置EmptyView 动画
        Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.comment_bottom_enter_anim);
        contentLayout.startAnimation(bottomUp);
        //设置进入界面的动画
        
        adapter = new AddVoteAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setListener(this);

        closeImage.setOnClickListener(this);
        addButton.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        // Keeps the list above the soft keyboard. The keyboard height is the root's height minus
        // the bottom of the visible frame, and 100 px or less counts as no keyboard. Example: root
        // 1920 and visible bottom 1100 give a margin of 820; visible bottom 1880 gives 40, so the
        // margin is 0.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootLayout.getHeight();
                int keyboardHeight = screenHeight - r.bottom;

                // The cast requires the list's parent to be a LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                int bottomMargin = keyboardHeight > 100 ? keyboardHeight : 0;
                // Set only on a change: setting the params lays the window out again, which calls
                // this listener again.
                if (lp.bottomMargin != bottomMargin) {
                    lp.bottomMargin = bottomMargin;
                    recyclerView.setLayoutParams(lp);
                }
            }
        });
    }

    public void initData() {
        // Unchecked cast: the caller must put a Serializable List of PublishVoteBean under "data".
        // A value that is not a List throws ClassCastException here.
        List<PublishVoteBean> intentBeans = (List<PublishVoteBean>) getIntent().getSerializableExtra("data");
        if (intentBeans != null && intentBeans.size() > 0) {
            adapter.addItems(intentBeans);
            // Passed-in options start with the add button in its active color; onResume then
            // recalculates the color from the cards the list holds at that moment.
            addButton.setTextColor(Color.parseColor("#ff00a6ff"));
        } else {
            adapter.resetItems();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.empty_view:
                closeWithAnimation();
                break;
            case R.id.tv_add:{
            	// A tap that ClickThrottle refuses is ignored, so the result is not built twice.
            	if(!ClickThrottle.isClickAllowed()){
            		return;
            	}
                List<PublishVoteBean> data = collectVoteList();
                if(validateVotes(data)){
                	 Intent resultIntent = new Intent();
             		 // collectVoteList returns an ArrayList, which is Serializable, so this cast
             		 // holds.
             		 resultIntent.putExtra("data", (Serializable)data);
             		 // The result is set before closeWithAnimation, whose finish delivers it to
             		 // the caller.
             		 setResult(PublishMoodActivity.RESULT_CODE_PUBLISH_VOTE, resultIntent);
                     closeWithAnimation();	
                }
            	break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the exit animation instead of finishing at once; returning true stops the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads each option from the card views the layout manager holds as children, in on-screen
     * order, so the list reflects what the cards hold now rather than the adapter's items. Each
     * child must be an AddVoteCardView or the cast throws.
     */
    private List<PublishVoteBean> collectVoteList() {
        List<PublishVoteBean> newData = new ArrayList<PublishVoteBean>();
        int itemCount = layoutManager.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            AddVoteCardView addVoteCardView = (AddVoteCardView) layoutManager.getChildAt(i);
            newData.add(addVoteCardView.getData());
        }
        return newData;
    }

    /**
     * Stops at the first bad option and shows a toast: an empty title always fails. Once an image
     * was added, a missing url or an upload still in progress also fails. Example: three options
     * with an image only on the first fail at the second, because its url is empty.
     */
    private boolean validateVotes(List<PublishVoteBean> newData) {
        for (int i = 0; i < newData.size(); i++) {
            PublishVoteBean bean = newData.get(i);
            if (TextUtils.isEmpty(bean.title)) {
                Toast.makeText(AddVoteActivity.this, "选项未添加完整", Toast.LENGTH_SHORT).show();
                return false;
            }
            if(currentHasImg){
                if(TextUtils.isEmpty(bean.url)){
                    Toast.makeText(AddVoteActivity.this, "选项未添加完整", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // The url already holds the local path during upload, so this flag, and not the
                // url, tells whether the upload finished.
                if(!bean.upload){
                    Toast.makeText(AddVoteActivity.this, "图片正在上传中...", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeAddBtnStatus();
    }

    /**
     * The add button turns grey when any card has an empty title and blue otherwise. This is color
     * only; onClick still validates.
     */
    private void changeAddBtnStatus() {
        boolean emptyTitle = false;
        List<PublishVoteBean> newData = collectVoteList();
        for (int i = 0; i < newData.size(); i++) {
            PublishVoteBean bean = newData.get(i);
            if (TextUtils.isEmpty(bean.title)) {
                emptyTitle = true;
                break;
            }
        }
        if (emptyTitle) {
            addButton.setTextColor(Color.parseColor("#CFD3E3"));
        } else {
            addButton.setTextColor(Color.parseColor("#ff00a6ff"));
        }
    }

    @Override
    public void addImage(PublishVoteBean item) {
        // Remembered so onActivityResult knows which bean receives the picked image.
        currentVoteBean = item;
        gotoImageSelect();
    }

    @Override
    public void textChanged(String text) {
        changeAddBtnStatus();
    }

    @Override
    public void deleteImage(PublishVoteBean item) {
        // Clearing the url empties the card's image; deleteImage also runs when an upload fails.
        item.url = "";
        adapter.notifyDataSetChanged();

        // haveImage scans the current cards, so the image requirement is dropped only when no
        // option keeps an image.
        if(!haveImage()){
            currentHasImg = false;
        }
    }

    private boolean haveImage(){
        List<PublishVoteBean> newData = collectVoteList();
        for (int i = 0; i < newData.size(); i++) {
            PublishVoteBean bean = newData.get(i);
            if (!TextUtils.isEmpty(bean.url)) {
                return true;
            }
        }
        return false;
    }

    private void gotoImageSelect(){
        PickerPhotoPOJO con = new PickerPhotoPOJO();
        con.enableCrop = false;
        con.enablePreview = true;
        con.isMultiMode = false;
        con.isShowCamera = true;
        con.compressRatio = 100;
        // onActivityResult compares 1001 against the result code, so the picker's result is acted
        // on only when it comes back with that code.
        con.requestCode = 1001;
        PhotoPicker.launch(this, con);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1001:
                // A single image is picked (isMultiMode is false), so only the first path is used.
                // data must be non-null for this case.
                ArrayList<String> imgList = data.getStringArrayListExtra("outputList");
                if (imgList == null || imgList.size() == 0) return;
                // Without a network the selection is dropped and the bean is left unchanged.
                if(!NetworkUtils.isNetworkAvailable(this)){
                    Toast.makeText(this,"网络不在状态，稍后再试~",Toast.LENGTH_SHORT).show();
                    return;
                }
                currentHasImg = true;
                // The local path is stored first so the card can show the image at once. upload
                // stays false until onNext, which keeps validateVotes blocking the add meanwhile.
                currentVoteBean.url = imgList.get(0);
                uploadImage(currentVoteBean, imgList.get(0));
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    private void uploadImage(final PublishVoteBean bean, String imgPath){
        // The callbacks capture this bean rather than currentVoteBean, so picking an image for
        // another option does not send this upload's result to the wrong option.
        CommunityApi.compressAndUploadImages(imgPath, new ResultSubscriber() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(AddVoteActivity.this, "图片上传失败", Toast.LENGTH_LONG).show();
                // On failure the local path is cleared, and currentHasImg resets if no other
                // option has an image.
                deleteImage(bean);
            }

            @Override
            public void onNext(Object data) {
                applyData((PublishImageBean)data);
            }

            public void applyData(PublishImageBean data){
                // Replaces the local path with the uploaded image's url and metadata, and sets
                // upload, which validateVotes requires.
                bean.url = data.url;
                bean.id = data.id;
                bean.height = data.height;
                bean.width = data.width;
                bean.mime = data.mime;
                bean.upload = true;
            }
        });
    }

    /**
     * Fades the backdrop out and slides the content down, and finishes only in onAnimationEnd, so
     * the activity stays until the slide completes.
     */
    private void closeWithAnimation() {
    	AlphaAnimation mAlphaAnimation = new AlphaAnimation(1F, 0F);
    	mAlphaAnimation.setDuration(300);
    	emptyView.startAnimation(mAlphaAnimation);
    	
        Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.comment_bottom_exit_anim);
        contentLayout.startAnimation(bottomDown);
        bottomDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden before finish because a view animation without fill-after snaps back to
                // its start position when it ends, which would flash the sheet.
                contentLayout.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
                finish();
                // The sheet has already animated out, so the window transition is turned off.
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
