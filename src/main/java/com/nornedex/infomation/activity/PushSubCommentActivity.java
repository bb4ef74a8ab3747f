/*
 * Shows one comment with its sub-comments and lets the user post a reply to it, with at most one
 * picked image. onCreate reads the comment, or only its id, from the intent. initViews then wires
 * the input box, the image preview and the keyboard and inset callbacks, and setupHeader fills the
 * panel. The panel reports taps and refreshes back through event(), which sets the reply target,
 * shows the keyboard, rebuilds the head comment or opens a copy/report sheet. reply() checks
 * login, text and image upload, sends the request, then appends the new sub-comment locally and
 * broadcasts it. The fields picturePath, publishImage, replyTarget and replying are shared by all
 * of these paths.
 */
package com.nornedex.infomation.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.nornedex.infomation.R;
import com.nornedex.infomation.account.view.AccountBindDialog;
import com.nornedex.infomation.account.activities.AccountBindPhoneActivity;
import com.nornedex.infomation.activity.beans.CommentBean;
import com.nornedex.infomation.activity.beans.MediaTypeBean;
import com.nornedex.infomation.activity.beans.PublishImageBean;
import com.nornedex.infomation.activity.beans.ReplyBean;
import com.nornedex.infomation.activity.beans.SubCommentHeadBean;
import com.nornedex.infomation.activity.beans.UserBean;
import com.nornedex.infomation.activity.views.CommentSubscriber;
import com.nornedex.infomation.activity.views.EventBridge;
import com.nornedex.infomation.activity.views.GoldPopWindow;
import com.nornedex.infomation.activity.views.StatusFrameLayout;
import com.nornedex.infomation.activity.views.SubCommentPannelLayout;
import com.nornedex.infomation.activity.views.dialog.ActionSheetDialog;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.activity.views.transform.RoundedCornersTransformation;
import com.nornedex.infomation.infolist.activity.VideoFullScreenActivity;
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
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import com.nornedex.infomation.net.api.ResultSubscriber;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements EventBridge so the panel's views can report user actions to event() as a string name
 * plus arguments.
 */
public class PushSubCommentActivity extends AnimationBaseActivity implements EventBridge{

	/**
	 * Holds the head comment and the sub-comment list; it receives the head data, the theme id,
	 * insets and each locally appended reply.
	 */
	private SubCommentPannelLayout pannelLayout;

	/**
	 * 被评论人
	 */
	CommentBean.SubCommentBean replyTarget;

	/**
	 * 评论发送文本输入框
	 */
	EditText commentInput;

	/**
	 * 侧滑返回布局
	 */
	protected SwipeBackLayout swipeBackLayout;

	/**
	 * 当前评论信息
	 */
	private CommentBean comment;

	/**
	 * Default hint. setupHeader replaces it with the author's nickname, and it is put back
	 * whenever the keyboard closes with nothing typed or attached.
	 */
	String hintText = "评论";

	TextView titleView;
	TextView seedMessageView;

	/**
	 * Broadcasts the updated comment under event code 3 through the EventDispatcher singleton,
	 * with the comment as the only payload; it is called after each successful local append.
	 */
	public static void notifySubCommentChage(CommentBean comment) {
		EventDispatcher.getInstance().dispatch(3, new Object[]{comment});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		StatusBarUtils.setStatusBarDarkMode(this, true);

		// Leaves at once when there is no intent, or when the intent has neither a "data" nor a
		// "commentId" extra, since the screen has nothing to show.
		if (getIntent() == null || (getIntent() != null && !(getIntent().hasExtra("data") || getIntent().hasExtra("commentId")))) {
			Toast.makeText(this, "获取评论失败!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Only the presence of "slide" is checked, not its value; sideEnabled must be set before
		// initViews passes it to the panel.
		if(getIntent().hasExtra("slide")){
			sideEnabled = false;
		}
		// The author comes from the intent or else from the logged-in user; it stays null when
		// nobody is logged in, and reply() then opens the bind flow.
		if (getIntent().hasExtra("author")) {
			author = (UserBean) getIntent().getSerializableExtra("author");
		} else {
			UserPOJO pojo = UserUtils.getAuthInfo().getUser();
			if(pojo != null && pojo.uid != null){
				author = new UserBean(pojo.uid, pojo.nickname, pojo.avatar);
			}
		}
		comment = (CommentBean)getIntent().getSerializableExtra("data");
		commentId = getIntent().getStringExtra("commentId");

		// The extras can exist and still hold null, so the values are checked again.
		if (comment == null && commentId == null) {
			finish();
			return;
		}

		// The layout must be set before initViews looks up views, and setupHeader runs after
		// initViews because it writes to titleView and commentInput.
		setContentView(R.layout.activity_push_subcomment);
		initViews();
		setupHeader();
	}

	@Override
	public void startActivity(Intent intent, Bundle options) {
		super.startActivity(intent, options);
		// Every launch through this overload slides in; the single-argument overload below may
		// then replace the transition.
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	private StatusFrameLayout statusFrameLayout;

    /**
     * 兑换金币入口
     */
    private GoldPopWindow goldPopWindow;

	/**
	 * Looks up the views and attaches every listener; it is called once from onCreate, after
	 * setContentView.
	 */
	private void initViews()
	{
		goldPopWindow = (GoldPopWindow) findViewById(R.id.mGoldPopWindow);
		swipeBackLayout = (SwipeBackLayout)findViewById(R.id.swipeBackLayout);
		// 根部局部数据初始化
		swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);
		swipeBackLayout.setDrawStatus(false);

		pannelLayout = (SubCommentPannelLayout) findViewById(R.id.fullscreen_content);
		pannelLayout.setSide(sideEnabled);

		picUploadView = (ImageView)findViewById(R.id.iv_pic_updata);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		titleView = (TextView)findViewById(R.id.tv_comment_title);
		seedMessageView = (TextView) findViewById(R.id.iv_seed_message);
		commentInput = (EditText) findViewById(R.id.edt_comment_input);

		picUploadLayout = (FrameLayout) findViewById(R.id.fl_pic_updata);
		picDeleteView = (ImageView) findViewById(R.id.iv_pic_del);



		// An empty listener still makes the preview clickable, so taps on it stop there and do
		// nothing.
		picUploadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击图片无响应
			}
		});
		// Clears both the local path and any finished upload. An upload still running then fails
		// the path check in uploadPicture and its result is dropped.
		picDeleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picturePath = null;
				publishImage = null;
				picUploadView.setImageDrawable(null);
				picUploadLayout.setVisibility(View.GONE);
			}
		});

		// Starts unfocusable so the keyboard does not open on entry; the touch listener below
		// turns focus on at the first touch.
		commentInput.setFocusable(false); //没有焦点
		commentInput.setFocusableInTouchMode(true); //触摸时可以获取焦点
		commentInput.setHint(hintText);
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

		statusFrameLayout = (StatusFrameLayout) findViewById(R.id.mStatusFrameLayout);
		statusFrameLayout.setStatusSizeListem(new StatusFrameLayout.StatusSizeListener() {
			@Override
			public void onInsetsChanged(int top, int bottom) {
				// The panel is laid out full screen by setFullscreenUi, so the system bar insets
				// are applied here as padding to keep content clear of the bars.
				pannelLayout.setPadding(0, top, 0, bottom);
				swipeBackLayout.setTopAndBottom(top, bottom);
			}

			@Override
			public void onKeyboardShown(int height, int duration) {
				keyboardShown = true;
			}

			@Override
			public void onKeyboardHidden() {
				// When the keyboard closes with no text and no picture, the reply target is
				// dropped, so the next send goes to the head comment as type 1.
				if (TextUtils.isEmpty(commentInput.getText().toString()) && picUploadLayout.getVisibility() != View.VISIBLE) {
					replyTarget = null;
					commentInput.setHint(hintText);
					commentInput.setText("");
				commentInput.setFocusable(false);
				}
				keyboardShown = false;
			}
		});

		seedMessageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reply();
			}
		});

		commentInput.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handle = false;
				// 松开回车键时发送，回车键的其他事件也一并拦截
				if ((keyCode == KeyEvent.KEYCODE_ENTER)&&(event.getAction() == KeyEvent.ACTION_UP)) {
					// 执行发送消息操作
					reply();
					handle = true;
				} else {
					// Enter key-down events are consumed too, so the input never gets a line
					// break.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						handle = true;
					}
				}
				return handle;
			}

		});

		// Needs pannelLayout, which was looked up earlier in this method.
		setFullscreenUi();

		iv_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPhotoSelect();
			}
		});
	}

    /**
     * The server's result for the picked picture; null means no image or an upload that has not
     * finished.
     */
    PublishImageBean publishImage;
    private ImageView picUploadView;
    private ImageView picDeleteView;
    private FrameLayout picUploadLayout;

	/**
	 * Starts uploading as soon as a picture is picked, so it is often ready by send time. Errors
	 * are ignored here because reply() uploads again while publishImage is still null.
	 */
	private void uploadPicture(final String str) {
		CommunityApi.compressAndUploadImages(str, new ResultSubscriber<PublishImageBean>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
			}

			@Override
			public void onNext(PublishImageBean imageBean) {
				// A picture deleted or replaced while uploading must not be sent later.
				if (str.equals(picturePath)) {
					publishImage = imageBean;
				}
			}
		});
	}

	/**
	 * 打开图片选择
	 */
	public void openPhotoSelect() {
		// Single image, no crop, camera allowed, compressRatio 100. onActivityResult's case 1001
		// reads the chosen path from the "outputList" extra.
		PickerPhotoPOJO pojo = new PickerPhotoPOJO();
		pojo.enableCrop = false;
		pojo.enablePreview = true;
		pojo.isMultiMode = false;
		pojo.isShowCamera = true;
		pojo.compressRatio = 100;
		pojo.requestCode = 1001;
		PhotoPicker.launch(this, pojo);
	}

    /**
     * Local path of the picked picture; null when none is attached.
     */
    String picturePath;

	/**
	 * Blocks a second send while a request is in flight. It is set only just before addComment,
	 * and cleared in onError and at the end of onNext.
	 */
	boolean replying = false;
	/**
	 * 点击评论后 调用接口
	 */
	public void reply() {
		// Checks run in order: not already sending, network, author, some content, a loaded
		// comment, then a finished image upload. Each failing check returns before the request is
		// built.
		if (replying)
			return;
		if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
			Toast.makeText(this, "网络连到火星了O__O", Toast.LENGTH_SHORT).show();
			return;
		}

		UserPOJO pojo = UserUtils.getAuthInfo().getUser();
		if(author == null && pojo != null && pojo.uid != null)
		{
			author = new UserBean(pojo.uid, pojo.nickname, pojo.avatar);
		}

		// Without a user the bind/login screen opens and the typed text stays; onResume sends it
		// once a result has set replyOnResume.
		if(author == null){
			UserUtils.openBind(this, "");
			return;
		}

		// A reply needs text or a picture. isEmpty only tests for zero length, so text made of
		// spaces passes.
		if (TextUtils.isEmpty(commentInput.getText().toString()) && TextUtils.isEmpty(picturePath)) {
			Toast.makeText(getApplicationContext(), "请输入评论!", Toast.LENGTH_SHORT).show();
			return;
		}
		// comment is null when the screen was opened by id and the panel has not yet sent
		// "refreshComment".
		if (comment == null) {
			Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
			return;
		}
        // A picture whose upload has not finished is uploaded again; onNext stores the result and
        // calls reply() again, which then gets past this check. On failure only a toast shows and
        // the picture stays attached.
        if (picturePath != null && publishImage == null) {
            CommunityApi.compressAndUploadImages(picturePath, new ResultSubscriber<PublishImageBean>() {
				@Override
				public void onCompleted() {
				}

				@Override
				public void onError(Throwable e) {
					Toast.makeText(getApplicationContext(), "上传图片失败!", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onNext(PublishImageBean o) {
                    publishImage = o;
                    reply();
				}
			});
			return;
		}

		replying = true;

        // The CommentSubscriber fields (selectedIndex, content, lastIndex, subComment,
        // replyContent) are filled below before subscribing. They capture the state at send time,
        // so later edits to the input or the target do not change what onNext appends.
        CommentSubscriber subscriber = new CommentSubscriber() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				replying = false;
				Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onNext(Object o) {
				// A non-empty String id means the server accepted the reply; any other result
				// leaves the screen as it is but still clears replying.
				if(o instanceof String){
					String cid = (String)o;
					if(!TextUtils.isEmpty(cid)){

						// Type 1, a reply to the head comment: a local sub-comment with the
						// author, the sent text, any image url and a time such as "今天14:05" for a
						// send at 14:05 is appended and broadcast, so the list updates without
						// reloading.
						if (selectedIndex == 1) {

							if (comment != null) {
								LinkedHashMap<String, String> sendInfo = new LinkedHashMap<String, String>();
								sendInfo.put("newsid",comment.id);
								sendInfo.put("type","reply");
		                        String evetName = "Comment_Post_PPC_YZY";
		                        MxStatisticsAgent.onEvent(evetName, sendInfo);
								CommentBean.SubCommentBean subComment = new CommentBean.SubCommentBean();
								subComment.setUser(author);
								subComment.setText(content);
								subComment.setType(1);
								subComment.setCradType(8);

								SimpleDateFormat formatter  = new SimpleDateFormat ("HH:mm");
								String time = formatter.format(new Date(System.currentTimeMillis()));
								subComment.setCtime("今天" + time);
								if (!TextUtils.isEmpty(replyContent)) {
									MediaTypeBean subMedia = new MediaTypeBean();
									subMedia.setType("images");
									subMedia.setPreview(replyContent);
									subMedia.setOrigin(replyContent);
									subComment.setMedia(subMedia);
								}
								// The head comment may have no list yet, so one is created before
								// the append.
								if (comment.getList() == null) {
									comment.setList(new ArrayList<CommentBean.SubCommentBean>());
								}
								comment.getList().add(subComment);
								pannelLayout.removeEmptyHint(false,subComment);

								notifySubCommentChage(comment);
							}
						}else if(selectedIndex == 2){
							if(comment != null && subComment != null){
								LinkedHashMap<String, String> sendInfo = new LinkedHashMap<String, String>();
								sendInfo.put("newsid",comment.id);
								sendInfo.put("type","reply");
		                        String evetName = "Comment_Post_PPC_YZY";
		                        MxStatisticsAgent.onEvent(evetName, sendInfo);
								CommentBean.SubCommentBean subComment = new CommentBean.SubCommentBean();
								subComment.setUser(author);
								subComment.setText(content);
								subComment.setType(2);
								subComment.setCradType(8);
								SimpleDateFormat formatter  = new SimpleDateFormat ("HH:mm");
								String time = formatter.format(new Date(System.currentTimeMillis()));
								subComment.setCtime("今天" + time);
								if (!TextUtils.isEmpty(replyContent)) {
									MediaTypeBean subMedia = new MediaTypeBean();
									subMedia.setType("images");
									subMedia.setPreview(replyContent);
									subMedia.setOrigin(replyContent);
									subComment.setMedia(subMedia);
								}
								// this.subComment is the subscriber's field, the reply target
								// captured at send time, not the new local sub-comment declared
								// above.
								subComment.setTargetUser(this.subComment.getUser());
								if(comment.getList() == null){
									comment.setList(new ArrayList<CommentBean.SubCommentBean>());
								}
								comment.getList().add(subComment);
								pannelLayout.removeEmptyHint(false,subComment);

								notifySubCommentChage(comment);
							}
						}

						//兑换金币
						refreshGold(content);

						Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();

						//清空
						picturePath = null;
						publishImage = null;
						picUploadView.setImageDrawable(null);
						picUploadLayout.setVisibility(View.GONE);

						commentInput.setText("");
						commentInput.setFocusable(false);
						hideSoftInput(commentInput);
						pannelLayout.scrollToFirstSub();
					}else{
						Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
					}
				}
				replying = false;
			}
		};

		// The request's cid and targetCid are both the head comment's id. Only the type and the
		// target user tell a reply to a sub-comment apart from a reply to the head comment.
		ReplyBean replyBean = new ReplyBean();
		replyBean.setUid(author.getId());
		replyBean.setContent(commentInput.getText().toString());
		replyBean.setCid(comment.id);
        replyBean.setImg(publishImage != null ? publishImage.id : "");
        // comment cannot be null here because of the earlier return, so exactly one of these
        // branches runs.
        if (comment != null && replyTarget != null) {
			replyBean.setType(2);
			replyBean.setTargetCid(comment.getId());
			replyBean.setTargetUid(replyTarget.getUser().getId());
			subscriber.selectedIndex = 2;
		}else if(comment != null){
			replyBean.setType(1);
			replyBean.setTargetCid(comment.getId());
			replyBean.setTargetUid(comment.getUser().getId());
			subscriber.selectedIndex = 1;
		}
		subscriber.content = replyBean.getContent();
		subscriber.lastIndex = replyPosition;
		subscriber.subComment = replyTarget;
        // An empty string when there is no image, so onNext's isEmpty check skips adding media.
        subscriber.replyContent = publishImage != null ? publishImage.url : "";
        CommunityApi.addComment(replyBean).subscribe(subscriber);
	}


	public ImageView iv_pic;

	/**
	 * Fills the title, the head data and the hint when the intent carried a full comment.
	 * Otherwise only the id reaches the panel, and the head arrives later through
	 * "refreshComment".
	 */
	private void setupHeader() {
		titleView.setText("评论详情");

		if (comment != null)
			pannelLayout.setHeadData(comment);
		if (comment != null) {
			if (comment.getUser() != null) {
				hintText = "回复 " + comment.getUser().getNickname();
				commentInput.setHint(hintText);
			}
		}

		if (pannelLayout != null) {
			if (comment != null) {
				pannelLayout.setThemeId(comment.id);
			} else {
				pannelLayout.setThemeId(commentId);
			}
		}
	}

	/**
	 * 键盘是否显示
	 *
	 * @return
	 */
	@Override
	public boolean isKeyBoadShow() {
		// Kept up to date by the StatusFrameLayout keyboard callbacks in initViews.
		return keyboardShown;
	}

	boolean keyboardShown = false;

	public static void copyToClipboard(Context context, String content) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(content);
	}

	@Override
	public void event(Object... params) {
		CommentBean.SubCommentBean subComment;
		switch ((String) params[0])
		{
			case "ItemClick":
				replyPosition = (int)params[1];
				replyTarget = (CommentBean.SubCommentBean)params[2];
				commentInput.setHint("回复 @" + replyTarget.getUser().getNickname());
				focusEdit(commentInput);
				break;
			case "ItemClickSub":
				replyPosition = (int)params[1];
				replyTarget = (CommentBean.SubCommentBean)params[3];
				commentInput.setHint("回复 @" + replyTarget.getUser().getNickname());
				focusEdit(commentInput);
				break;
			case "clearKeyBoad":
				//隐藏键盘
				hideSoftInput(commentInput);
				break;
			case "closeCommentPannel":
				//隐藏动态页面
				swipeBackLayout.close();
				finish();
				break;
			case "hintKeyboad":
				//弹出键盘
				focusEdit(commentInput);
				break;
			case "refreshCommentSize":
				break;
			// Rebuilds comment from the head bean and replaces any comment from the intent; this
			// is how comment becomes non-null when the screen was opened by id only.
			case "refreshComment":
				//刷新评论
				SubCommentHeadBean head = (SubCommentHeadBean)params[1];
				comment = new CommentBean();
				comment.setId(head.getId());
				comment.setText(head.getText());
				comment.setCtime(head.getCtime());
				comment.setUser(head.getUser());
				comment.setCount(head.getCount());
				comment.setIsLike(head.getIsLike());
				comment.setList(head.getList());
				comment.setMedia(head.getMedia());

				if (pannelLayout != null)
					pannelLayout.setHeadData(comment);
				if (comment != null) {
					if (comment.getUser() != null) {
						hintText = "回复 @" + comment.getUser().getNickname();
						commentInput.setHint(hintText);
					}
				}

				break;
			case "LongClick":
				subComment = (CommentBean.SubCommentBean)params[1];
				// The sheet is 72% of the swipe layout's width, for example 1080 px gives (int)
				// 777.6 = 777. Item 0 copies the text, any other item reports the sub-comment.
				new ActionSheetDialog(this, R.style.TMShowDialog_FadeAnimation)
						.setGravity(Gravity.CENTER)
						.setBackground(R.drawable.tm_common_dialog_style_one_bg)
						.setWidth((int) ((swipeBackLayout.getWidth()) * (0.72f))).addMenuItem(0, "复制")
						.addDivider(1, Color.parseColor("#7f7f7f")).addMenuItem(1, "举报").setOnMenuClickListener(new ActionSheetDialog.MenuClickListener() {
					@Override
					public boolean onMenuClick(ActionSheetDialog.MenuItem item) {
						if (item.getCode() == 0) {
							copyToClipboard(getApplicationContext(),subComment.getText());
							Toast.makeText(PushSubCommentActivity.this, "复制成功!",Toast.LENGTH_SHORT).show();
						} else {
							CommunityApi.reportComment(subComment.getId()).subscribe(new ResultSubscriber<ApiResultCodeEntity>() {
								@Override
								public void onCompleted() {
								}

								@Override
								public void onError(Throwable e) {
									Toast.makeText(PushSubCommentActivity.this, "举报失败!",Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onNext(ApiResultCodeEntity entity) {
									// Only result code 200 counts as a successful report.
									if (entity.code == 200) {
										Toast.makeText(PushSubCommentActivity.this, "举报成功!",Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(PushSubCommentActivity.this, "举报失败!",Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
						// Returning true marks the menu click as handled.
						return true;
					}
				}).show();

				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case 1001: {
				ArrayList<String> list = data.getStringArrayListExtra("outputList");
				// Exactly one path is accepted; anything else shows a retry toast and leaves the
				// current attachment as it was.
				if (list != null && list.size() == 1) {
					String urlPath = list.get(0);
					picturePath = urlPath;
					// A new pick discards any earlier upload result before this picture's own
					// upload starts.
					publishImage = null;
					if (picUploadView != null && picUploadLayout != null) {

						picUploadLayout.setVisibility(View.VISIBLE);
						File file = new File(urlPath);
						Glide.with(getApplicationContext()).load(file).asBitmap().animate(R.anim.crop_image_fade_anim)
								.transform(new BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(getApplicationContext()), new RoundedCornersTransformation(getApplicationContext(), 6, false)})
								.into(picUploadView);

						uploadPicture(urlPath);

						focusEdit(commentInput);
					}
				} else {
					Toast.makeText(this, "获取图片异常，请重试", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 1002: {
				// 绑定登录
				if(!data.getBooleanExtra("need_bind", false)){
					replyOnResume = true;
				}else{
					showBindPhoneDialog();
				}
				break;
			}
			case 1009:{
				// 登录绑定手机界面返回
				replyOnResume = true;

				LinkedHashMap<String, String> sendInfo = new LinkedHashMap<>();
				sendInfo.put("type", "PhoneNum");
				sendInfo.put("from","comment");
				MxStatisticsAgent.onEvent("Account_Bind_PPC_YZY", sendInfo);
            }
			default:
				break;
		}
	}

	/**
	 * The button opens AccountBindPhoneActivity with request code 1009, and its return is handled
	 * under case 1009.
	 */
	private void showBindPhoneDialog(){
		MxStatisticsAgent.onEvent("PhoneBindDialogs_Show_PPC_YZY");
		final AccountBindDialog dialog = new AccountBindDialog(this);
		dialog.setTitle(getString(R.string.mx_account_bind_phone_title));
		dialog.setContent(getString(R.string.mx_account_bind_phone_desc));
		dialog.setOkButton(getString(R.string.mx_account_bind_phone_btn), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MxStatisticsAgent.onEvent("Comment_ToBind_Click_PPC_YZY");
				dialog.dismiss();
				startActivityForResult(new Intent(PushSubCommentActivity.this, AccountBindPhoneActivity.class),1009);
			}
		});
		dialog.show();
	}

	/**
	 * The comment id from the intent, used as the panel's theme id when no full comment was
	 * passed.
	 */
	String commentId;

	/**
	 * Turned off by the "slide" extra and handed to the panel in initViews.
	 */
	boolean sideEnabled = true;

	/**
	 * Position of the tapped item from "ItemClick" events, -1 until one arrives; it is passed to
	 * the subscriber as lastIndex.
	 */
	int replyPosition = -1;

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// With this overload, the later overridePendingTransition(0, 0) replaces any transition
		// set before it, so VideoFullScreenActivity opens without animation.
		if (intent.getComponent() != null && intent.getComponent().getClassName().equals(VideoFullScreenActivity.class.getName())) {
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * The user shown on local replies and sent as uid; filled from the intent, from the login in
	 * onCreate, onResume or reply(), or left null.
	 */
	UserBean author;

	public void focusEdit(View et) {
		// Always acts on commentInput, whatever view is passed in.
		if (commentInput == null)
			return;
		commentInput.setFocusable(true);
		commentInput.setFocusableInTouchMode(true);
		commentInput.requestFocus();
		// The keyboard is forced open 200 ms later on the input's message queue, after focus has
		// been requested; the null check covers the input going away in between.
		commentInput.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (commentInput != null) {
					InputMethodManager imm = (InputMethodManager) PushSubCommentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
			}
		}, 200);
	}

	public int getFrom() {
		return 0;
	}

	boolean replyOnResume;

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up a login made on another screen, so a pending reply has an author.
		if (author == null) {
			UserPOJO pojo = UserUtils.getAuthInfo().getUser();
			if(pojo != null && pojo.uid != null){
				author = new UserBean(pojo.uid, pojo.nickname, pojo.avatar);
			}
		}
		// Sends at most once per flagged result, and only when text is present, because the flag
		// is cleared right after; a reply that is only a picture is not sent here.
		if(replyOnResume && commentInput != null && !TextUtils.isEmpty(commentInput.getText().toString())){
			reply();
		}
		replyOnResume = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard whenever the screen loses the foreground.
		hideSoftInput(commentInput);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending messages so none run after destroy.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case 0x01:
					if (msg.what >= 0) {
					}

					break;
			}
		};
	};

	public String getMessageCid() {
		return "";
	}

	public boolean getIsFromMessages() {
		return false;
	}

	public boolean showSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 asks for the keyboard without forcing it, unlike focusEdit.
		return imm.showSoftInput(v, 0);
	}

	public boolean hideSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, which exists only while the view is attached.
		return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@SuppressLint("InlinedApi")
	private void setFullscreenUi() {
		// Lays the panel out behind the status and navigation bars; the inset listener in
		// initViews then pads it back.
		pannelLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes at once instead of running the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 兑换金币
	 * @param content
	 */
	private void refreshGold(String content) {
		// The reward is requested only when isRepetitiveText accepts the sent text; on success the
		// popup shows the gold amount as text.
		if(isRepetitiveText(content)) {
			ReadRecordManager.fetchCommentReward(this, new ReadCallback() {
				@Override
				public void onSuccess(boolean success, int gold) {
					if (goldPopWindow != null) {
						goldPopWindow.setGoldText(""+gold);
					}
				}

				@Override
				public void onFailure(int code, String msg) {
				}
			});
		}
	}

	/**
	 * 判断重复字符：长度超过15且没有连续5个相同字符时返回true
	 * @param sourceText
	 * @return
	 */
	private boolean isRepetitiveText(String sourceText) {
		// Returns true only for text longer than 15 characters with no character repeated 5 times
		// in a row. For example, "aaaaa" followed by 12 other characters finds a match and gives
		// false, 16 distinct characters give true, and exactly 15 characters give false.
		String regex = "(.)\\1{4}";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(sourceText);
		return !m.find() && (sourceText.length() > 15);

	}

}
