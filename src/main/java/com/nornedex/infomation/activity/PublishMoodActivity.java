/*
 * Builds a post from typed text plus either up to nine uploaded images or a list of vote options,
 * and sends it with CommunityApi.publishMood. The shared moodBean is rebuilt from the EditText and
 * the adapter by collectMoodBean before each check, so the publish button state, the limits and
 * the publish call all see the same snapshot. Picked photos are added to the adapter at once as
 * beans with an empty url, and each bean's url is filled in when its upload returns. Vote lists
 * come back from AddVoteActivity and replace the adapter's items. Back, either the title button or
 * the key, asks for confirmation whenever there is unsaved content.
 */
package com.nornedex.infomation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.adapters.PublishAdapter;
import com.nornedex.infomation.activity.beans.DialogBean;
import com.nornedex.infomation.activity.beans.PublishImageBean;
import com.nornedex.infomation.activity.beans.PublishMoodBean;
import com.nornedex.infomation.activity.beans.PublishVoteBean;
import com.nornedex.infomation.activity.views.DragItemTouchCallback;
import com.nornedex.infomation.activity.views.GestureItemTouchListener;
import com.nornedex.infomation.activity.views.PublishImageCardView;
import com.nornedex.infomation.activity.views.dialog.NotifyDialog;
import com.nornedex.infomation.activity.views.exdesign.StatusBarCoordinatorLayout;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.infolist.activity.ImageFullScreenActivity;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.bean.ImageBean;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.MainListCardContentBean;
import com.nornedex.infomation.user.entity.PickerPhotoPOJO;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.DisplayUtils;
import com.nornedex.infomation.utils.NetworkUtils;
import com.nornedex.infomation.utils.PhotoPicker;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import com.nornedex.infomation.net.api.ResultSubscriber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Serves as the click listener for the title bar and menu buttons, the touch listener for the text
 * box, and the PublishAdapter callback for previewing, adding and deleting images and for editing
 * votes.
 */
public class PublishMoodActivity extends AnimationBaseActivity
        implements View.OnClickListener, View.OnTouchListener,
        PublishAdapter.PublishActionListener {

    private ImageView backButton;
    private TextView publishButton;
    private EditText contentEdit;
    private LinearLayout addPhotoLayout;
    private LinearLayout addVoteLayout;
    private LinearLayout bottomMenu;
    private SwipeBackLayout swipeBackLayout;

    private RecyclerView imageList;
    private PublishAdapter imageAdapter;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private ImageView deleteVoteButton;

    private Context context;
    /**
     * One shared instance: collectMoodBean refills it and returns it, so every caller holds this
     * same object, including publish and its callbacks.
     */
    private PublishMoodBean moodBean = new PublishMoodBean();

    /**
     * Used as the request code when opening AddVoteActivity, and matched against the result code
     * in onActivityResult.
     */
    public static final int RESULT_CODE_PUBLISH_VOTE = 1002;
    private NotifyDialog exitDialog;
    private TextView topicNameView;
    private String topicName;

    StatusBarCoordinatorLayout statusBarLayout;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this, true);
        setContentView(R.layout.activity_publish_mood);
        context = this;

        // The extras are read before initViews because initViews shows topicName in the title as
        // soon as the views are bound.
        moodBean.cateid = getIntent().getStringExtra("cateid");
        moodBean.topicId = getIntent().getStringExtra("topicid");
        topicName = getIntent().getStringExtra("topic_name");

        initViews();
        MxStatisticsAgent.onEvent("Interaction_SendDynamicPage_Into_ZJ");
    }

    private void initViews() {
        swipeBackLayout=findViewById(R.id.swipeBackLayout);
        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);
        statusBarLayout  = findViewById(R.id.mStatusBarCoordinatorLayout);

        bottomMenu = findViewById(R.id.bottom_menu);
        backButton = findViewById(R.id.title_bar_back);
        publishButton = findViewById(R.id.tv_publish);
        contentEdit = findViewById(R.id.edittext_content);
        addPhotoLayout = findViewById(R.id.ll_add_photo);
        addVoteLayout = findViewById(R.id.ll_add_vote);
        imageList = findViewById(R.id.image_list);
        deleteVoteButton = findViewById(R.id.delete_vote);

        topicNameView = findViewById(R.id.topic_name);
        if (!TextUtils.isEmpty(topicName)) {
            topicNameView.setText(topicName);
        }

        imageAdapter = new PublishAdapter(this, imageList);
        imageList.setAdapter(imageAdapter);
        gridLayoutManager = new GridLayoutManager(this, 3);
        linearLayoutManager = new LinearLayoutManager(this);

        publishButton.setEnabled(false);
        imageAdapter.setListener(this);
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        addPhotoLayout.setOnClickListener(this);
        addVoteLayout.setOnClickListener(this);
        deleteVoteButton.setOnClickListener(this);
        contentEdit.setOnTouchListener(this);

        // Focus and the keyboard are requested 250 ms after setup rather than right away.
        contentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentEdit.setFocusable(true);
                contentEdit.setFocusableInTouchMode(true);
                contentEdit.requestFocus();
                showSoftInput(contentEdit);
            }
        }, 250);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text turns the button on here. With empty text, updatePublishEnabled decides
                // from the images and votes.
                if (editable.length() > 0) {
                    if (!publishButton.isEnabled()) {
                        publishButton.setEnabled(true);
                    }
                } else {
                    updatePublishEnabled();
                }
            }
        });

        // Lift the bottom menu above the soft keyboard
        swipeBackLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                swipeBackLayout.getWindowVisibleDisplayFrame(r);
                // The difference between the view height and the bottom of the visible frame is
                // the height covered by the keyboard; for example, a height of 1920 with r.bottom
                // at 1200 gives a 720 px margin.
                int softInputHeight = swipeBackLayout.getHeight() - r.bottom;
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomMenu.getLayoutParams();
                // A difference of 100 px or less is treated as no keyboard, so the margin goes
                // back to 0.
                int bottomMargin = softInputHeight > 100 ? softInputHeight : 0;
                // Set only on a change: setting the params lays the window out again, which calls
                // this listener again.
                if (lp.bottomMargin != bottomMargin) {
                    lp.bottomMargin = bottomMargin;
                    bottomMenu.setLayoutParams(lp);
                }
            }
        });


        ItemTouchHelper.Callback callback = new DragItemTouchCallback(imageAdapter);
        final ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(imageList);
        imageList.addOnItemTouchListener(new GestureItemTouchListener(imageList) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
            }

            @Override
            public void onItemLongPress(RecyclerView.ViewHolder vh) {
                // Only view type 2 rows that the adapter reports as removable start a drag; a long
                // press on any other row does nothing.
                if(vh.getItemViewType() == 2) {
                    int pos = vh.getLayoutPosition();
                    boolean removable = imageAdapter.isRemovable(pos);
                    if (removable)
                        touchHelper.startDrag(vh);
                }
            }
        });

        imageList.addItemDecoration(new RecyclerView.ItemDecoration() {
            Drawable divider = getResources().getDrawable(R.drawable.item_divider);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
                    int pos = parent.getChildAdapterPosition(view);
                    int spanCount = gridLayoutManager.getSpanCount();
                    // For the grid, columns 0 and 1 get a 13 dp right gap. Column spanCount - 1
                    // gets none, and any other column keeps its default offsets.
                    int i = gridLayoutManager.getSpanSizeLookup().getSpanIndex(pos, spanCount);
                    if (i == 0 || i == 1) {
                        outRect.right = DisplayUtils.dpToPx(13.0F);
                    } else {
                        if (++i == spanCount)
                            outRect.right = 0;
                    }
                } else {
                    // In the vertical list, each row reserves one divider height below itself, and
                    // onDrawOver paints into that space.
                    outRect.set(0, 0, 0, divider.getIntrinsicHeight());
                }
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (!(parent.getLayoutManager() instanceof GridLayoutManager)){
                    int left = 0;
                    int right = parent.getWidth();
                    int childCount = parent.getChildCount();
                    // The loop stops at childCount - 1, so the last visible row gets no divider
                    // line. Each line spans the full width, starting just below the child's bottom
                    // margin.
                    for (int i = 0; i < childCount-1; i++) {
                        View v = parent.getChildAt(i);
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)v.getLayoutParams();
                        int top = v.getBottom()+params.bottomMargin;
                        int bottom = top+divider.getIntrinsicHeight();
                        divider.setBounds(left,top,right,bottom);
                        divider.draw(c);
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so the activity closes only through handleBack's
        // confirmation logic.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                handleBack();
                break;
            case R.id.tv_publish:
                // ClickThrottle blocks rapid repeated taps. checkPublishable may refuse with a
                // toast, for example while an image is still uploading.
                if (ClickThrottle.isClickAllowed()) {
                    if (checkPublishable())
                        publish();
                }

                break;
            case R.id.delete_vote:
                // Removing the votes empties the adapter, hides this button, and recomputes
                // whether text alone still allows publishing.
                imageAdapter.clearItems();
                deleteVoteButton.setVisibility(View.GONE);
                updatePublishEnabled();
                break;
            case R.id.ll_add_photo:
                // The adapter's list types are the reverse of updateLayoutManager's argument: list
                // type 1 holds votes and 2 holds images. So a vote list blocks adding photos, and
                // an image list blocks adding votes.
                if (imageAdapter.getListType() == 1) {
                    Toast.makeText(context, "已添加投票", Toast.LENGTH_SHORT).show();
                } else {
                    updateLayoutManager(1);
                    openPicker();
                }
                break;
            case R.id.ll_add_vote:
                if (imageAdapter.getListType() == 2) {
                    Toast.makeText(context, "已添加图片", Toast.LENGTH_SHORT).show();
                } else {
                    updateLayoutManager(2);
                    openAddVote();
                }
                break;
        }
    }

    // 1: image grid, 2: vote list
    private void updateLayoutManager(int type) {
        if (type == 1) {
            imageList.setBackground(null);
            imageList.setLayoutManager(gridLayoutManager);
        }else if (type == 2) {
            imageList.setBackground(getResources().getDrawable(R.drawable.publish_vote_list_bg));
            imageList.setLayoutManager(linearLayoutManager);
        }
    }

    private void openAddVote() {
        Intent intent = new Intent(context, AddVoteActivity.class);
        // The current items go along, so the vote editor opens with the options already entered.
        intent.putExtra("data", (Serializable) imageAdapter.getItems());
        startActivityForResult(intent, RESULT_CODE_PUBLISH_VOTE);
        overridePendingTransition(0, 0);
    }

    private PublishMoodBean collectMoodBean() {
        // Appending "" turns the Editable into a plain String.
        moodBean.desc = contentEdit.getText() + "";
        moodBean.images.clear();
        moodBean.votes.clear();
        if (imageAdapter.getListType() == 2) {
            moodBean.type = "images";
            moodBean.images.addAll((List) imageAdapter.getItems());
            // The adapter's addImageBean entry is not a real image, so it is dropped from the list
            // that is published and counted.
            if (moodBean.images.contains(imageAdapter.addImageBean)) {
                moodBean.images.remove(imageAdapter.addImageBean);
            }
        } else if (imageAdapter.getListType() == 1) {
            moodBean.type = "votes";
            moodBean.votes.addAll((List) imageAdapter.getItems());
        } else {
            moodBean.type = "text";
        }
        // Returns the shared field itself, not a copy.
        return moodBean;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes after the picker or vote editor returns, because onActivityResult may have
        // changed the adapter's items.
        updatePublishEnabled();
    }

    private void updatePublishEnabled() {
        moodBean = collectMoodBean();
        // Publishing is disabled only when all three are empty; any text, image or vote enables
        // it.
        if (TextUtils.isEmpty(moodBean.desc) && moodBean.images.size() == 0 && moodBean.votes.size() == 0) {
            publishButton.setEnabled(false);
        } else {
            publishButton.setEnabled(true);
        }
    }

    @Override
    public void previewImage(int pos) {
        // The view is looked up through the grid manager, so the preview opens only when the
        // position maps to a visible image card.
        if (gridLayoutManager.findViewByPosition(pos) instanceof PublishImageCardView) {
            PublishImageCardView imageView = (PublishImageCardView) gridLayoutManager.findViewByPosition(pos);
            Drawable drawable = imageView.getSrcDrawable();
            //上传中无法查看图片
            if (drawable == null || (!(drawable instanceof BitmapDrawable)
                    && !(drawable instanceof GlideBitmapDrawable)
                    && !(drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable))) {
                Toast.makeText(this, "图片上传中...", Toast.LENGTH_SHORT).show();
                return;
            }
            // The loaded drawables pass through a static field, while the image data, the start
            // index and the on-screen rects go in the Intent.
            ImageFullScreenActivity.drawables = getDrawables();
            Intent intent = new Intent(this, ImageFullScreenActivity.class);
            intent.putExtra("data", formatData());
            intent.putExtra("index", pos);
            intent.putExtra("rect", getRects());
            intent.putExtra("share", false);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void addImage() {
        openPicker();
    }

    @Override
    public void deleteImage(PublishImageBean bean) {
        imageAdapter.removeItem(bean);
        // The button state is recomputed only once the list is empty, because while any item
        // remains the post still has content.
        if (imageAdapter.getItems().size() == 0) {
            updatePublishEnabled();
        }
    }

    @Override
    public void editVote() {
        openAddVote();
    }

    private void openPicker() {
        PublishMoodBean moodBean = collectMoodBean();
        List<PublishImageBean> images = moodBean.images;
        // The limit of 9 counts images without addImageBean; at 9 or more, the picker is not
        // opened.
        if (images.size() >= 9) {
            Toast.makeText(this, "最多选择9张图片哦~", Toast.LENGTH_SHORT).show();
        } else {
            hideSoftInput(contentEdit);
            PickerPhotoPOJO pojo = new PickerPhotoPOJO();
            pojo.enableCrop = false;
            pojo.enablePreview = true;
            pojo.isMultiMode = true;
            pojo.isShowCamera = true;
            pojo.compressRatio = 100;
            pojo.requestCode = 1001;
            // When the adapter is not empty, one counted item is given back as a slot; for
            // example, getItemCount() of 4 gives 9 - 4 + 1 = 6 more photos.
            if(imageAdapter.getItemCount()==0){
                pojo.maxSelectNum = 9;
            }else{
                pojo.maxSelectNum = 9 - imageAdapter.getItemCount() + 1;
            }
            PhotoPicker.launch(this, pojo);
        }
    }

    private void publish() {
        final PublishMoodBean bean = collectMoodBean();
        CommunityApi.publishMood(bean)
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The success toast, the refresh flag for InteractiveTopicActivity and
                        // finish() all run whenever onNext fires.
                        showSuccess((Boolean) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCompleted() {
                        // Analytics label: with no text, "Image" if there are images, otherwise
                        // ""; with text, "Vote" beats "ImageText", which beats "Text". Text plus
                        // three images therefore gives "ImageText".
                        String type = "";
                        if (TextUtils.isEmpty(bean.desc)) {
                            type = bean.images.size() > 0 ? "Image" : "";
                        } else {
                            type = bean.votes.size() > 0 ? "Vote" : bean.images.size() > 0 ? "ImageText" : "Text";
                        }
                        LinkedHashMap<String, String> map = new LinkedHashMap<>();
                        map.put("type", type);
                        // moodBean is the same object as bean, so this is the topicid extra read
                        // in onCreate.
                        map.put("id", moodBean.topicId);
                        MxStatisticsAgent.onEvent("Interaction_SendDynamicPage_Success_ZJ", map);
                    }

                    public void showSuccess(Boolean isSuccess) {
                        Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
                        hideSoftInput(contentEdit);
                        InteractiveTopicActivity.isRefresh=true;
                        finish();
                    }
                });
    }

    private void handleBack() {
        if (hasContent()) {
            showExitDialog();
        } else {
            hideSoftInput(contentEdit);
            finish();
        }
    }

    private boolean hasContent() {
        // && binds tighter than ||, so this means: there is text, or the item list is non-null and
        // non-empty.
        return !TextUtils.isEmpty(contentEdit.getText()) || imageAdapter.getItems() != null
                && imageAdapter.getItems().size() > 0;
    }

    private boolean checkPublishable() {
        boolean result = false;
        PublishMoodBean bean = collectMoodBean();
        // An image whose url is still empty has not finished uploading, so publishing waits until
        // every upload has returned.
        if ("images".equals(bean.type)) {
            List<PublishImageBean> images = bean.images;
            for (int i = 0; i < images.size(); i++) {
                if (TextUtils.isEmpty(images.get(i).url)) {
                    Toast.makeText(context, "图片正在上传中...", Toast.LENGTH_SHORT).show();
                    return result;
                }
            }
            result = true;
        } else if ("votes".equals(bean.type)) {
            // A vote post cannot be published without a description in the text box.
            if (TextUtils.isEmpty(contentEdit.getText())) {
                Toast.makeText(context, "投票描述未编辑", Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        } else {
            // Plain text always returns true; empty text only refreshes the button state first.
            if (TextUtils.isEmpty(contentEdit.getText())) {
                updatePublishEnabled();
            }
            result = true;
        }
        return result;
    }

    private void showExitDialog() {
        // The dialog is built once and reused. The positive button dismisses it and the negative
        // button leaves the page.
        if (exitDialog == null) {
            DialogBean dialogBean = new DialogBean();
            dialogBean.desc = "离开本页将放弃发布，是否确定？";
            dialogBean.positive = "取消";
            dialogBean.negative = "确定离开";
            exitDialog = new NotifyDialog(context, dialogBean);
        }
        exitDialog.show();
        // The listener is set again on every show, replacing the previous one.
        exitDialog.setListener(new NotifyDialog.NotifyClickListener() {
            @Override
            public void onPositiveClick() {
                exitDialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                finish();
            }
        });
    }

    private Drawable[] getDrawables() {
        Drawable[] drawable = null;
        if (imageAdapter.getListType() == 2) {
            // The array is indexed by child order among the attached views; a child that is not an
            // image card leaves a null slot. Lists that are not image lists return null.
            drawable = new Drawable[gridLayoutManager.getChildCount()];
            for (int i = 0; i < gridLayoutManager.getChildCount(); i++) {
                View view = gridLayoutManager.getChildAt(i);
                if (view instanceof PublishImageCardView) {
                    PublishImageCardView v = (PublishImageCardView) view;
                    drawable[i] = v.getSrcDrawable();
                }
            }
        }
        return drawable;
    }

    public ArrayList<Rect> getRects() {
        ArrayList<Rect> rects = null;
        if (imageAdapter.getListType() == 2) {
            rects = new ArrayList<>();
            // Unlike getDrawables, this looks up adapter positions 0 to childCount - 1, and adds a
            // rect only for image cards, so the list can be shorter than the child count.
            for (int i = 0; i < gridLayoutManager.getChildCount(); i++) {
                View v = gridLayoutManager.findViewByPosition(i);
                if (v instanceof PublishImageCardView) {
                    rects.add(((PublishImageCardView) v).getRect());
                }
            }
        }
        return rects;
    }

    public MainListCardBean formatData() {
        MainListCardBean bean = new MainListCardBean();
        MainListCardContentBean contentBean = new MainListCardContentBean();
        ArrayList<ImageBean> imagesBeans = new ArrayList<>();
        PublishMoodBean moodBean = collectMoodBean();
        List<PublishImageBean> images = moodBean.images;
        // Each uploaded image, without addImageBean, is converted with format() into the card
        // structure the full-screen viewer reads.
        for (int i = 0; i < images.size(); i++) {
            imagesBeans.add(images.get(i).format());
        }
        contentBean.images = imagesBeans;
        bean.content = contentBean;
        return bean;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo branch runs only when both the result code and the request code are 1001, the
        // code openPicker sets. The vote branch matches on the result code alone.
        switch (resultCode) {
            case 1001:
                ArrayList<String> outputList = data.getStringArrayListExtra("outputList");
                if (outputList == null || outputList.size() == 0) {
                    break;
                }
                if (1001 == requestCode) {
                    // Without a network, no placeholders are added, so no upload can fail and
                    // leave empty beans behind.
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        Toast.makeText(context, "网络不在状态，稍后再试~", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    for (int i = 0; i < outputList.size(); i++) {
                        // Each picked path gets an empty-url bean in the adapter right away.
                        // uploadImage fills that same bean later, which is what checkPublishable
                        // waits for.
                        final PublishImageBean bean = new PublishImageBean("");
                        imageAdapter.addItem(bean);
                        uploadImage(bean, outputList.get(i));
                    }
                }
                break;
            case RESULT_CODE_PUBLISH_VOTE:
                List<PublishVoteBean> voteItems = (List<PublishVoteBean>) data.getSerializableExtra("data");
                if (voteItems != null && voteItems.size() > 0) {
                    // The returned votes replace all items, with list type 1, and the delete-vote
                    // button becomes visible.
                    imageAdapter.updateItems(voteItems, 1);
                    deleteVoteButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void uploadImage(final PublishImageBean imageBean, String filePath) {
        CommunityApi.compressAndUploadImages(filePath, new ResultSubscriber() {
            @Override
            public void onNext(Object o) {
                applyUpload((PublishImageBean) o);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(context, "图片上传失败", Toast.LENGTH_LONG).show();
                // A failed upload removes its placeholder, so an empty url does not block
                // publishing forever.
                deleteImage(imageBean);
            }

            @Override
            public void onCompleted() {

            }

            // The fields are copied into the placeholder bean already in the adapter rather than
            // swapping in the returned object, so the adapter's reference stays valid.
            public void applyUpload(final PublishImageBean bean) {
                imageBean.id = bean.id;
                imageBean.url = bean.url;
                imageBean.height = bean.height;
                imageBean.width = bean.width;
                imageBean.mime = bean.mime;
                imageAdapter.notifyDataSetChanged();
            }
        });
    }

    public boolean showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open even though the request does not come from a user
        // tap.
        return imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }


    public boolean hideSoftInput(View view) {
        if (view == null) return false;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contentEdit != null) {
            hideSoftInput(contentEdit);
        }

        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.edittext_content) {
            // While the text can scroll, the parent is told not to intercept the gesture, so the
            // EditText scrolls its own text; ACTION_UP lets the parent intercept again.
            if (canScroll(contentEdit)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        // Returning false lets the EditText still handle the touch itself.
        return false;
    }

    private boolean canScroll(EditText editText) {
        int scrollY = editText.getScrollY();
        // Range is the laid-out text height minus the inner visible height; for example, text 800
        // tall in a 500 px box with 20 + 20 padding gives 800 - 460 = 340.
        int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        // A negative range, when the text is shorter than the box, gives false at scrollY 0; with
        // range 340, any scrollY from 1 to 338 gives true.
        return scrollRange != 0 && (scrollY > 0 || scrollY < scrollRange - 1);
    }
}
