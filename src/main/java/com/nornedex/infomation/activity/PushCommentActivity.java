/*
 * Shows a news card's comments in a swipe-to-close screen and lets the signed-in user post a
 * comment, reply to a comment or sub-comment, and attach one picture. onCreate reads the card and
 * options from the intent. initViews wires the input bar, the picture preview and the keyboard
 * callbacks, and bindData fills the title and the count. Comment panel actions arrive through
 * event(), which sets the reply target fields that reply() later reads to choose the request type.
 * Photo picker and account binding results come back through onActivityResult and may set
 * pendingReply, so that onResume sends the draft again.
 */
package com.nornedex.infomation.activity;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.nornedex.infomation.R;
import com.nornedex.infomation.account.activities.AccountBindPhoneActivity;
import com.nornedex.infomation.account.view.AccountBindDialog;
import com.nornedex.infomation.activity.beans.CommentBean;
import com.nornedex.infomation.infolist.bean.CountBean;
import com.nornedex.infomation.activity.beans.MediaTypeBean;
import com.nornedex.infomation.activity.beans.PublishImageBean;
import com.nornedex.infomation.activity.beans.ReplyBean;
import com.nornedex.infomation.activity.beans.UserBean;
import com.nornedex.infomation.activity.views.CommentPannelLayout;
import com.nornedex.infomation.activity.views.CommentSubscriber;
import com.nornedex.infomation.activity.views.EventBridge;
import com.nornedex.infomation.activity.views.GoldPopWindow;
import com.nornedex.infomation.activity.views.StatusFrameLayout;
import com.nornedex.infomation.activity.views.dialog.ActionSheetDialog;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.activity.views.transform.RoundedCornersTransformation;
import com.nornedex.infomation.infolist.activity.VideoFullScreenActivity;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.net.entity.ApiResultCodeEntity;
import com.nornedex.infomation.user.entity.PickerPhotoPOJO;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.user.gold.ReadCallback;
import com.nornedex.infomation.user.gold.ReadRecordManager;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.EventDispatcher;
import com.nornedex.infomation.utils.NetworkUtils;
import com.nornedex.infomation.utils.PhotoPicker;
import com.nornedex.infomation.utils.ShareIntentHelper;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import rx.Subscriber;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as host and event bridge for the comment panel; getFrom, getIsFromMessages, getMessageCid
 * and isKeyBoadShow expose this screen's state to it.
 */
public class PushCommentActivity extends AnimationBaseActivity implements CommentPannelLayout.CommentHost, EventBridge {
    public static final int FROM_HOME = 0;
    public static final int FROM_OTHER = 1;
    /**
     * Static flag checked in onResume: when it is true there, it is reset to false and the screen
     * finishes.
     */
    public static boolean isDelete = false;

    protected SwipeBackLayout swipeBackLayout;
    /**
     * FROM_HOME shows the list with a "N comments" title; any other value shows a detail header
     * through setHeadData instead.
     */
    public int from = FROM_HOME;
    public LinearLayout iv_comment;
    public ImageView iv_share;
    public ImageView iv_pic;
    /**
     * Stays true unless the intent carries a "slide" extra, and is passed to commentPanel.setSide.
     */
    boolean sideMode = true;

    /**
     * Kept in step by the status frame's keyboard callbacks and reported to the panel through
     * isKeyBoadShow.
     */
    boolean keyboardShown = false;
    /**
     * Set just before the picker opens, so that onResume focuses the input again once the picker
     * returns.
     */
    boolean pendingPhotoSelect = false;

    /**
     * Messages are routed on arg1; the queue is emptied and the field set to null in onDestroy.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    if (msg.what < 0) {

                    } else {

                    }
                    break;
                default:
                    break;
            }
        }
    };
    TextView replyText;
    EditText commentInput;
    UserBean author;
    /**
     * Set by the login or binding results, so that onResume can send the waiting draft once; every
     * onResume clears it.
     */
    boolean pendingReply = false;
    /**
     * Stops a second send while one is in flight; it is set before posting and cleared in both
     * onError and onNext.
     */
    boolean replying = false;
    TextView commentTitle;
    /**
     * Local path of the chosen picture, or null when there is none. When it is set but
     * publishedImage is still null, reply() uploads it before posting.
     */
    String picturePath;
    /**
     * Upload result for picturePath; its id goes into the request and its url into the locally
     * shown copy.
     */
    PublishImageBean publishedImage;
    private ImageView picUpdateView;
    private FrameLayout picUpdateLayout;
    private StatusFrameLayout statusFrame;
    private ImageView picDeleteView;
    /**
     * Reply target: with both fields null the post is top level, with only targetComment it is
     * reply type 1, and with both set it is type 2.
     */
    CommentBean targetComment;
    CommentBean.SubCommentBean targetSubComment;
    /**
     * List position passed in by an "ItemClickSub" event and handed to the subscriber as
     * lastIndex; it is -1 until such an event arrives.
     */
    int replyPosition = -1;

    /**
     * When false, "hintKeyboad" events from the panel do not focus the input.
     */
    boolean showKeyboardHint = true;
    private CommentPannelLayout commentPanel;
    private GoldPopWindow goldPopWindow;
    private MainListCardBean newsCard;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        StatusBarUtils.setStatusBarDarkMode(this, true);
        // Both "data" and "from" extras are required; without either one, a "failed to get
        // comments" toast is shown and the screen finishes.
        if (getIntent() != null && getIntent().hasExtra("data") && getIntent().hasExtra("from")) {
            // Only the presence of "slide" matters; its value is never read.
            if (getIntent().hasExtra("slide")) {
                sideMode = false;
            }
            if(getIntent().hasExtra("isFromMessage")) {
                // Only the value 1 marks the screen as opened from a message; a missing or
                // different value gives false.
                isFromMessage = getIntent().getIntExtra("isFromMessage",-1)==1;
                messageCid = getIntent().getStringExtra("cid") ;
            }
            from = getIntent().getIntExtra("from", FROM_HOME);
            if (getIntent().hasExtra("hintKeyboad")) {
                showKeyboardHint = getIntent().getBooleanExtra("hintKeyboad", true);
            }

            // The author comes from the intent, or else from the logged-in user. It stays null for
            // a guest, and reply() and onResume try to fill it again later.
            if (getIntent().hasExtra("author")) {
                author = (UserBean) getIntent().getSerializableExtra("author");
            } else {
                UserPOJO user = UserUtils.getAuthInfo().getUser();
                if (user != null && user.uid != null) {
                    author = new UserBean(user.uid, user.nickname, user.avatar);
                }
            }

            newsCard = (MainListCardBean) getIntent().getSerializableExtra("data");


            // Finishing before setContentView means initViews and bindData never run with a null
            // card.
            if (newsCard == null) {
                finish();
                return;
            }
            setContentView(R.layout.activity_push_comment);
            initViews();
            bindData();
        } else {
            Toast.makeText(this, "获取评论失败!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    @Override
    public void startActivity(Intent intent, Bundle options) {
        // Only this overload gets the slide transition; the single-argument overload below handles
        // its own transition.
        super.startActivity(intent, options);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }


    @Override
    public boolean isKeyBoadShow() {
        return keyboardShown;
    }

    private ImageView moreImage;

    private TextView commentNumText;

    private void initViews() {
        goldPopWindow = (GoldPopWindow)findViewById(R.id.mGoldPopWindow);
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        // Swiping from the left edge closes the screen.
        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);
        swipeBackLayout.setDrawStatus(false);
        commentPanel = (CommentPannelLayout) findViewById(R.id.fullscreen_content);
        commentPanel.setSide(sideMode);
        picUpdateView = (ImageView) findViewById(R.id.iv_pic_updata);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_comment = (LinearLayout) findViewById(R.id.iv_comment);
        commentNumText = (TextView) findViewById(R.id.tv_comment_num);
        commentTitle = (TextView) findViewById(R.id.tv_comment_title);
        replyText = (TextView) findViewById(R.id.iv_seed_message);
        commentInput = (EditText) findViewById(R.id.edt_comment_input);
        picUpdateLayout = (FrameLayout) findViewById(R.id.fl_pic_updata);
        picDeleteView = (ImageView) findViewById(R.id.iv_pic_del);
        // consumes clicks on the picture preview
        picUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        moreImage = (ImageView) findViewById(R.id.iv_more);
        moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareIntentHelper.shareTopic(newsCard, PushCommentActivity.this);
            }
        });

        // Clearing both picture fields makes the next send carry no image; an upload still running
        // for the removed path is dropped by the path check in uploadImage.
        picDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picturePath = null;
                publishedImage = null;
                picUpdateView.setImageDrawable(null);
                picUpdateLayout.setVisibility(View.GONE);

            }
        });
        iv_share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(newsCard != null) {
                    ShareIntentHelper.shareCard(newsCard, PushCommentActivity.this);
                }
            }
        });
        // The input starts out not focusable, so the keyboard does not open until the user touches
        // it or focusEdit runs.
        commentInput.setHint("评论");
        commentInput.setFocusable(false);
        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.requestFocus();
                v.setFocusableInTouchMode(true);
                showSoftInput(v);
                // Returning false lets the EditText still handle the touch itself, for example to
                // place the cursor.
                return false;
            }
        });

        iv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commentPanel != null) {
                    PushCommentActivity.this.commentPanel.scrollToTop();
                }
            }
        });

        statusFrame = (StatusFrameLayout) findViewById(R.id.mStatusFrameLayout);
        // The reported insets pad the panel and the swipe layout, so that content stays clear of
        // the system bars.
        statusFrame.setStatusSizeListem(new StatusFrameLayout.StatusSizeListener() {


            @Override
            public void onInsetsChanged(int top, int bottom) {
                commentPanel.setPadding(0, top, 0, bottom);
                swipeBackLayout.setTopAndBottom(top, bottom);
            }

            @Override
            public void onKeyboardShown(int height, int statusHeight) {
                // When the keyboard shows, the bar swaps the share and list buttons for the send
                // and picture buttons.
                PushCommentActivity.this.focusStatus(true);
                keyboardShown = true;
            }

            @Override
            public void onKeyboardHidden() {
                // The reply target and hint are reset only when the input is empty and no picture
                // is attached, so a draft keeps its target. Example: the user taps reply on a
                // sub-comment, types nothing and hides the keyboard; the hint returns to "评论" and
                // both targets are cleared.
                if (TextUtils.isEmpty(commentInput.getText().toString()) && picUpdateLayout.getVisibility() != View.VISIBLE) {
                    PushCommentActivity.this.targetComment = null;
                    PushCommentActivity.this.targetSubComment = null;
                    PushCommentActivity.this.commentInput.setHint("评论");
                    PushCommentActivity.this.commentInput.setText("");
                    PushCommentActivity.this.commentInput.setFocusable(false);
                    PushCommentActivity.this.focusStatus(false);
                }

                keyboardShown = false;
            }
        });
        replyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply();
            }
        });

        commentInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter sends on key-up, and the key-down is consumed as well, so no newline
                // reaches the text.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {

                    reply();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }

                return false;
            }
        });

        hideSystemUi();

        iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the picker launches, because onResume runs when the picker returns
                // and checks this flag.
                pendingPhotoSelect = true;
                openPhotoSelect();
            }
        });

    }


    /**
     * Starts uploading right after a picture is picked, so that a later send can skip the upload.
     * Errors are ignored here, because reply() uploads again while publishedImage is null.
     */
    private void uploadImage(final String path) {
        CommunityApi.compressAndUploadImages(path, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }


            @Override
            public void onNext(Object result) {
                onImageUploaded((PublishImageBean) result);
            }

            public void onImageUploaded(PublishImageBean bean) {
                // A picture deleted or replaced while uploading must not be sent later.
                if (path.equals(picturePath)) {
                    publishedImage = bean;
                }
            }
        });
    }


    /**
     * Asks for one uncropped picture, with preview and camera, at compress ratio 100;
     * onActivityResult handles the picker's result under the value 1001.
     */
    public void openPhotoSelect() {
        PickerPhotoPOJO pojo = new PickerPhotoPOJO();
        pojo.enableCrop = false;
        pojo.enablePreview = true;
        pojo.isMultiMode = false;
        pojo.isShowCamera = true;
        pojo.compressRatio = 100;
        pojo.requestCode = 1001;
        PhotoPicker.launch(PushCommentActivity.this, pojo);
    }

    /**
     * Checks the in-flight guard, the network, login and content in that order. If a picture is
     * not uploaded yet it uploads first; otherwise it posts and, on success, shows a local copy at
     * once instead of reloading the list.
     */
    public void reply() {
        if (replying) {
            return;
        }
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            Toast.makeText(PushCommentActivity.this, "网络连到火星了O__O", Toast.LENGTH_SHORT).show();
            return;
        }
        UserPOJO user = UserUtils.getAuthInfo().getUser();
        // Covers a user who logged in after this screen opened.
        if (author == null && user != null && user.uid != null) {
            author = new UserBean(user.uid, user.nickname, user.avatar);
        }
        // A guest is sent to login or binding with the keyboard hidden; results 1002 and 1009
        // later set pendingReply so the draft is sent again.
        if (author == null) {
            UserUtils.openBind(this, "");
            hideSoftInput(commentInput);
            return;
        }
        // A picture alone is enough to send; only empty text together with no picture shows the
        // "please enter a comment" toast.
        if (TextUtils.isEmpty(commentInput.getText().toString()) && TextUtils.isEmpty(picturePath)) {

            Toast.makeText(getApplicationContext(), "请输入评论!", Toast.LENGTH_SHORT).show();

        } else if ((picturePath != null && publishedImage == null)) {

            // the picture is not uploaded yet: upload it, then send the comment
            CommunityApi.compressAndUploadImages(picturePath, new Subscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {

                    Toast.makeText(getApplicationContext(), "上传图片失败!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(Object result) {
                    onImageUploaded((PublishImageBean) result);
                }

                // Stores the upload result and calls reply() again, which now passes the upload
                // check and posts. On upload failure only a toast appears and picturePath remains
                // set, so the next send tries the upload again.
                public void onImageUploaded(PublishImageBean bean) {
                    publishedImage = bean;
                    reply();
                }
            });

        } else {
            // Set before the request is built, so taps during the network call return at the
            // guard.
            replying = true;

            final CommentSubscriber subscriber = new CommentSubscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    replying = false;
                    Toast.makeText(getApplicationContext(),
                            "评论失败",
                            Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onNext(Object result) {
                    // Only a non-empty id string counts as success; an empty id shows "评论失败"
                    // ("comment failed"), and a non-string result changes nothing but the guard.
                    if (result instanceof String) {
                        String id = (String) result;
                        if (!TextUtils.isEmpty(id)) {

                            // Index 1 appends a type 1 reply to the target comment's own list, so
                            // the panel shows it under that comment.
                            if (selectedIndex == 1) {
                                //submit to subcomment

                                if (commentBean != null) {
                                    LinkedHashMap<String,String> map = new LinkedHashMap<>();
                                    map.put("newsid",newsCard.id);
                                    map.put("type","reply");
                                    MxStatisticsAgent.onEvent("Comment_Post_PPC_YZY",map);

                                    CommentBean.SubCommentBean subCommentBean = new CommentBean.SubCommentBean();
                                    subCommentBean.setUser(author);
                                    subCommentBean.setText(content);
                                    subCommentBean.setType(1);
                                    // The sub-comment list is created on first use when the
                                    // comment has none yet.
                                    if (commentBean.getList() == null) {
                                        commentBean.setList(new ArrayList<CommentBean.SubCommentBean>());
                                    }
                                    commentBean.getList().add(subCommentBean);
                                    commentPanel.refreshList();
                                }
                            } else if (selectedIndex == 2) {
                                if (commentBean != null && subComment != null) {
                                    LinkedHashMap<String,String> map = new LinkedHashMap<>();
                                    map.put("newsid",newsCard.id);
                                    map.put("type","reply");
                                    MxStatisticsAgent.onEvent("Comment_Post_PPC_YZY",map);
                                    CommentBean.SubCommentBean subCommentBean = new CommentBean.SubCommentBean();
                                    subCommentBean.setUser(author);
                                    subCommentBean.setText(content);
                                    subCommentBean.setType(2);
                                    subCommentBean.setTargetUser(subComment.getUser());
                                    if (commentBean.getList() == null) {
                                        commentBean.setList(new ArrayList<CommentBean.SubCommentBean>());
                                    }
                                    commentBean.getList().add(subCommentBean);
                                    commentPanel.refreshList();
                                }
                            } else {
                                LinkedHashMap<String,String> map = new LinkedHashMap<>();
                                map.put("newsid",newsCard.id);
                                map.put("type","post");
                                MxStatisticsAgent.onEvent("Comment_Post_PPC_YZY",map);
                                CommentBean commentBean = new CommentBean();
                                commentBean.setId(id);
                                commentBean.setUser(author);
                                commentBean.setText(content);

                                // replyContent holds the uploaded picture's url, used for both the
                                // preview and the original image.
                                if(!TextUtils.isEmpty(replyContent)) {
                                    MediaTypeBean mediaBean = new MediaTypeBean();
                                    mediaBean.setType("images");
                                    mediaBean.setPreview(replyContent);
                                    mediaBean.setOrigin(replyContent);
                                    commentBean.setMedia(mediaBean);

                                }

                                CountBean countBean = new CountBean();
                                countBean.comment = 0;
                                countBean.like = 0;
                                commentBean.setCount(countBean);
                                // At 14:05 this gives "今天14:05" ("today 14:05").
                                commentBean.setCtime("今天" + new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis())));
                                commentBean.setCradType(2);

                                commentPanel.addComment(false, commentBean);

                            }
                            // Tries for a gold reward; isValidComment decides whether the text
                            // qualifies.
                            rewardGoldForComment(content);

                            Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();


                            // After a successful send the draft, the picture and the keyboard are
                            // all reset for the next comment.
                            picturePath = null;
                            publishedImage = null;
                            picUpdateView.setImageDrawable(null);
                            picUpdateLayout.setVisibility(View.GONE);
                            commentInput.setText("");
                            commentInput.setFocusable(false);
                            hideSoftInput(commentInput);
                            commentPanel.scrollToNext();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "评论失败",
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                    // Reached after every onNext, whether the send succeeded or failed.
                    replying = false;

                }
            };
            // The request takes the current input text; with no picture the image id is an empty
            // string.
            ReplyBean reply = new ReplyBean();
            reply.setUid(author.getId());
            reply.setContent(commentInput.getText().toString());
            reply.setCid(newsCard.id);
            reply.setImg(publishedImage != null ? publishedImage.id : "");

            // A sub-comment target takes precedence: type 2 answers its user within the parent
            // comment, while type 1 answers the comment's author.
            if (targetComment != null && targetSubComment != null) {
                reply.setType(2);
                reply.setTargetCid(targetComment.getId());
                reply.setTargetUid(targetSubComment.getUser().getId());
                subscriber.selectedIndex = 2;
            } else if (targetComment != null) {
                reply.setType(1);
                reply.setTargetCid(targetComment.getId());
                reply.setTargetUid(targetComment.getUser().getId());
                subscriber.selectedIndex = 1;
            } else {
                subscriber.selectedIndex = 0;
            }
            // The text and targets are copied into the subscriber now, so the local copy matches
            // what was sent even if the fields change before the response.
            subscriber.content = reply.getContent();
            subscriber.lastIndex = replyPosition;
            subscriber.commentBean = targetComment;
            subscriber.subComment = targetSubComment;
            subscriber.replyContent = publishedImage != null ? publishedImage.url : "";
            CommunityApi.addComment(reply).subscribe(subscriber);

        }
    }

    /**
     * Fills the title and count from the card and tells the panel which card id its comments
     * belong to.
     */
    private void bindData() {
        if (from == FROM_HOME) {
            commentTitle.setText(newsCard.count.comment + "条评论");
            commentPanel.setData(newsCard);
        } else {
            // Cards of type "interact" get a "动态详情" ("post details") title and show the more
            // button, which shares the topic.
            if (newsCard.content != null && newsCard.content.type != null && newsCard.content.type.equals("interact")) {
                commentTitle.setText("动态详情");
                moreImage.setVisibility(View.VISIBLE);
            } else {
                commentTitle.setText("评论详情");
            }
            commentPanel.setHeadData(newsCard);
        }
        // Counts above 99 are capped: 150 gives min(150, 99) = 99, shown as "99+", while 42 is
        // shown as "42".
        commentNumText.setText(newsCard.count.comment > 99 ? ((Math.min(newsCard.count.comment, 99)) + "+") : ("" + newsCard.count.comment));
        if (commentPanel != null && newsCard != null) {
            commentPanel.setThemeId(newsCard.id);
        }
    }

    public boolean showSoftInput(View view) {
        // Asks the input method service to show the keyboard for the given view, with no flags.
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        return manager.showSoftInput(view, 0);
    }

    /**
     * Returns false for a null view; otherwise it hides the keyboard through the view's window
     * token.
     */
    public boolean hideSoftInput(View view) {
        if (view == null) {
            return false;
        }
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        return manager.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    private void hideSystemUi() {
        // Lets the panel draw under the status and navigation bars; the space they take arrives
        // through onInsetsChanged as padding.
        commentPanel.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly instead of going through the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void event(Object... params) {
        // params[0] is always the key; the meaning of the other indexes depends on the key.
        String key = (String) (params[0]);
        switch (key) {
            case "hintKeyboad": {
                if (showKeyboardHint) {
                    focusEdit(commentInput);
                }
                break;
            }
            case "clearKeyBoad": {
                hideSoftInput(commentInput);
                break;
            }
            // Reads newsCard.count.comment, so the panel must update that count before sending
            // this event. The title changes only for FROM_HOME, and listeners elsewhere are told
            // the new count.
            case "refreshCommentSize": {

                if (from == FROM_HOME) {
                    commentTitle.setText(newsCard.count.comment + "条评论");
                }
                commentNumText.setText(newsCard.count.comment > 99 ? ((Math.min(newsCard.count.comment, 99)) + "+") : ("" + newsCard.count.comment));
                notifyCommentChage(newsCard.id, newsCard.count.comment);
                break;
            }

            case "closeCommentPannel": {

                swipeBackLayout.close();
                finish();
                break;
            }

            // params[2] is the tapped comment, which is passed to the sub-comment screen as
            // "data".
            case "ItemClick": {
                Intent intent = new Intent(this, PushSubCommentActivity.class);
                intent.putExtra("data", (CommentBean) params[2]);
                startActivity(intent);
                break;

            }

            case "ItemClickSub": {

                // params[1] is the list position, params[2] the parent comment and params[3] the
                // sub-comment being answered; they become the reply target for the next send.
                replyPosition = (int) params[1];
                targetComment = (CommentBean) params[2];
                targetSubComment = (CommentBean.SubCommentBean) params[3];
                // The hint reads "回复 @name" ("reply to @name").
                commentInput.setHint("回复 @" + targetSubComment.getUser().getNickname());
                focusEdit(commentInput);

                break;

            }

            case "LongClick": {
                final CommentBean comment = (CommentBean) params[1];
                // Copy is menu code 0 and report is code 1. The width is 72% of the swipe layout:
                // 1080 px gives 777.6, truncated to 777.
                ActionSheetDialog dialog = new ActionSheetDialog(this, R.style.TMShowDialog_FadeAnimation).setGravity(Gravity.CENTER).setBackground(R.drawable.tm_common_dialog_style_one_bg).setWidth((int) (swipeBackLayout.getWidth() * 0.72f)).addMenuItem(0, "复制").addDivider(1, Color.parseColor("#7f7f7f")).addMenuItem(1, "举报").setOnMenuClickListener(new ActionSheetDialog.MenuClickListener() {
                    @Override
                    public boolean onMenuClick(ActionSheetDialog.MenuItem item) {
                        if (item.getCode() == 0) {
                            PushCommentActivity.copyToClipboard(PushCommentActivity.this.getApplicationContext(), comment.getText());
                            Toast.makeText(PushCommentActivity.this, "复制成功!", Toast.LENGTH_SHORT).show();
                        } else {
                            CommunityApi.reportComment(comment.getId()).subscribe(new Subscriber() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    Toast.makeText(PushCommentActivity.this, "举报失败!", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(Object result) {

                                    onReportResult((ApiResultCodeEntity) result);
                                }

                                public void onReportResult(ApiResultCodeEntity result) {
                                    // Only result code 200 counts as a successful report.
                                    if (result.code == 200) {
                                        Toast.makeText(PushCommentActivity.this, "举报成功!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(PushCommentActivity.this, "举报失败!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        return true;
                    }
                });
                dialog.show();

                break;

            }

            case "LongClickSub": {
                final CommentBean.SubCommentBean subComment = (CommentBean.SubCommentBean) params[2];
                // Same copy-and-report menu as for top-level comments, but for the sub-comment in
                // params[2].
                ActionSheetDialog dialog = new ActionSheetDialog(this, R.style.TMShowDialog_FadeAnimation).setGravity(Gravity.CENTER).setBackground(R.drawable.tm_common_dialog_style_one_bg).setWidth((int) (swipeBackLayout.getWidth() * 0.72f)).addMenuItem(0, "复制").addDivider(1, Color.parseColor("#7f7f7f")).addMenuItem(1, "举报").setOnMenuClickListener(new ActionSheetDialog.MenuClickListener() {
                    @Override
                    public boolean onMenuClick(ActionSheetDialog.MenuItem item) {
                        if (item.getCode() == 0) {
                            PushCommentActivity.copyToClipboard(PushCommentActivity.this.getApplicationContext(), subComment.getText());
                            Toast.makeText(PushCommentActivity.this, "复制成功!", Toast.LENGTH_SHORT).show();

                        } else {
                            CommunityApi.reportComment(subComment.getId()).subscribe(new Subscriber() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    Toast.makeText(PushCommentActivity.this, "举报失败!", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(Object result) {

                                    onReportResult((ApiResultCodeEntity) result);
                                }

                                public void onReportResult(ApiResultCodeEntity result) {
                                    if (result.code == 200) {
                                        Toast.makeText(PushCommentActivity.this, "举报成功!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(PushCommentActivity.this, "举报失败!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        return true;
                    }
                });
                dialog.show();
                break;

            }

            default:
                break;
        }
    }

    /**
     * Writes the text to the system clipboard as plain text.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }

    /**
     * Toggles the bottom bar: the send and picture buttons while typing, the share and
     * scroll-to-top buttons otherwise.
     */
    public void focusStatus(boolean isFocus) {
        if (isFocus) {
            replyText.setVisibility(View.VISIBLE);
            iv_pic.setVisibility(View.VISIBLE);
            iv_share.setVisibility(View.GONE);
            iv_comment.setVisibility(View.GONE);
        } else {
            replyText.setVisibility(View.GONE);
            iv_pic.setVisibility(View.GONE);
            iv_share.setVisibility(View.VISIBLE);
            iv_comment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the input focusable and focuses it, then asks for the keyboard 200 ms later through a
     * posted runnable that checks again that the input exists.
     */
    public void focusEdit(final View view) {
        if (commentInput != null) {
            commentInput.setFocusable(true);
            commentInput.setFocusableInTouchMode(true);
            commentInput.requestFocus();
            commentInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (commentInput != null) {
                        InputMethodManager inputManager = (InputMethodManager) PushCommentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(commentInput, 2);
                        inputManager.toggleSoftInput(2, 1);
                    }
                }
            }, 200);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (author == null) {
            UserPOJO user = UserUtils.getAuthInfo().getUser();
            if (user != null && user.uid != null) {
                author = new UserBean(user.uid, user.nickname, user.avatar);
            }
        }
        // The draft is sent again only if it has text; pendingReply is cleared whether or not the
        // send runs.
        if (pendingReply && commentInput != null && !TextUtils.isEmpty(commentInput.getText().toString())) {
            reply();
        }
        pendingReply = false;
        if (commentPanel != null) {
            commentPanel.onResume();
        }
        if (isDelete) {
            isDelete = false;
            finish();
        }
        // Returning from the picker focuses the input again, so the user can keep writing next to
        // the picture.
        if(pendingPhotoSelect && commentInput != null) {
            pendingPhotoSelect = false;
            focusEdit(commentInput);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (commentPanel != null) {
            commentPanel.onPause();
        }

        // Hides the keyboard so it does not stay open over the next screen.
        hideSoftInput(commentInput);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        hideSoftInput(commentInput);

        if (handler != null) {
            // A null token removes every pending callback and message from the handler.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code: 1001 brings picked photos, 1002 a login result and 1009 a
        // finished phone binding.
        switch (resultCode) {
            case 1001: {
                // Exactly one path is expected; an empty or larger list shows a "failed to get the
                // picture, try again" toast.
                ArrayList<String> imgPathList = data.getStringArrayListExtra("outputList");
                if (imgPathList == null || imgPathList.size() != 1) {
                    Toast.makeText(this, "获取图片异常，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }

                String path = imgPathList.get(0);
                // A new picture resets publishedImage, so an older upload is never sent with it.
                picturePath = path;
                publishedImage = null;
                if (picUpdateView != null && picUpdateLayout != null) {
                    picUpdateLayout.setVisibility(View.VISIBLE);
                    // Center crop, then rounded corners with radius 6, for the preview thumbnail.
                    Glide.with(getApplicationContext()).load(new File(path)).asBitmap().animate(R.anim.crop_image_fade_anim).transform(new BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(getApplicationContext()), new RoundedCornersTransformation(getApplicationContext(), 6, false)}).into(picUpdateView);
                    uploadImage(path);
                    focusEdit(commentInput);
                }

                break;
            }

            case 1002: {
                boolean needBind = data.getBooleanExtra("need_bind", false);
                // Without need_bind the draft is marked to send again in onResume; otherwise the
                // phone binding dialog opens first.
                if (!needBind) {
                    pendingReply = true;
                } else {
                    showBindPhoneDialog();
                }
                break;
            }

            case 1009: {

                // Binding finished, so the draft is marked to send again in onResume and the
                // binding is recorded as a statistics event.
                pendingReply = true;
                LinkedHashMap<String, String> bindMapString = new LinkedHashMap<>();
                bindMapString.put("type", "PhoneNum");
                bindMapString.put("from", "comment");
                MxStatisticsAgent.onEvent("Account_Bind_PPC_YZY", bindMapString);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Offers phone binding; its button opens the binding screen for result code 1009.
     */
    private void showBindPhoneDialog() {

        MxStatisticsAgent.onEvent("PhoneBindDialogs_Show_PPC_YZY");
        final AccountBindDialog dialog = new AccountBindDialog(this);
        dialog.setTitle(getString(R.string.mx_account_bind_phone_title));
        dialog.setContent(getString(R.string.mx_account_bind_phone_desc));
        dialog.setOkButton(getString(R.string.mx_account_bind_phone_btn), new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                MxStatisticsAgent.onEvent("Comment_ToBind_Click_PPC_YZY");
                dialog.dismiss();
                PushCommentActivity.this.startActivityForResult(new Intent(PushCommentActivity.this, AccountBindPhoneActivity.class), 1009);
            }
        });
        dialog.show();
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        ComponentName comp = intent.getComponent();

        // An intent without an explicit component keeps the default transition.
        if (comp == null) {

            return;

        }
        // The full-screen video screen opens with no transition animation.
        if (comp.getClassName().equals(VideoFullScreenActivity.class.getName())) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Broadcasts the card id and its new comment count through the shared event dispatcher under
     * event code 4.
     */
    public static void notifyCommentChage(String id, int count)
    {
        EventDispatcher.getInstance().dispatch(4, new Object[]{id, count});
    }

    public boolean isFromMessage = false;
    public String messageCid = "" ;

    @Override
    public boolean getIsFromMessages() {
        return isFromMessage;
    }

    @Override
    public String getMessageCid() {
        return messageCid;
    }

    @Override
    public int getFrom() {
        return from;
    }

    /**
     * Requests a comment reward; on success the returned amount is shown in the gold pop-up, and
     * failures are ignored.
     */
    private void rewardGoldForComment(String content) {
        if (!isValidComment(content)) {
            return;
        }
        ReadRecordManager.fetchCommentReward(this, new ReadCallback() {

            @Override
            public void onFailure(int i, String s) {

            }

            @Override
            public void onSuccess(boolean b, int i) {
                if (goldPopWindow != null) {
                    goldPopWindow.setGoldText(i + "");
                }
            }

        });
    }

    // longer than 15 characters and no character repeated five times in a row
    private boolean isValidComment(String content) {
        // One character followed by four copies of itself means five in a row. "hello world!!!!!"
        // has 16 characters but contains "!!!!!", so it fails, and any text of 15 characters or
        // fewer fails on length alone.
        Pattern pattern = Pattern.compile("(.)\\1{4}");
        Matcher matcher = pattern.matcher(content);
        if (content.length() <= 15 || matcher.find()) {
            return false;
        }
        return true;
    }

}
