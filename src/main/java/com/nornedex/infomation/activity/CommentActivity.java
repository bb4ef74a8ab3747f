/*
 * Shows the comments for one news card passed in the intent, and posts new comments or replies
 * typed into the bottom input box. onCreate reads the card, the entry source and the user, then
 * initViews wires the views and bindData fills the panel. Clicks on comments arrive through
 * event() and set replyPosition, replyTarget and replyTargetSub. reply() reads these to choose a
 * top-level comment (type 0), a reply to a comment (type 1) or a reply to a sub-comment (type 2).
 * Without a user, reply() starts login and sets pendingReply so onResume can resend the text still
 * in the box.
 */
package com.nornedex.infomation.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.CommentBean;
import com.nornedex.infomation.infolist.bean.CountBean;
import com.nornedex.infomation.activity.beans.ReplyBean;
import com.nornedex.infomation.activity.beans.UserBean;
import com.nornedex.infomation.activity.views.CommentPannelLayout;
import com.nornedex.infomation.activity.views.ReplyCallback;
import com.nornedex.infomation.activity.views.StatusFrameLayout;
import com.nornedex.infomation.activity.views.StatusBarHelper;
import com.nornedex.infomation.activity.views.EventHandler;
import com.nornedex.infomation.activity.views.dialog.ActionSheetDialog;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.net.entity.ApiResultCodeEntity;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.user.srv.CommentApi;
import com.nornedex.infomation.user.srv.UserManager;
import com.nornedex.infomation.utils.NetworkUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import callback.ResponseCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Receives panel events through EventHandler.event, keyed by a string in args[0], and keeps the
 * current reply target between those events and the next send.
 */
public class CommentActivity extends AppCompatActivity implements EventHandler {

    /**
     * Values of the "from" extra; bindData shows the comment count in the title for FROM_HOME, and
     * a "评论详情" title with the count in hotCommentView for anything else.
     */
    public static final int FROM_HOME = 0;
    public static final int FROM_OTHER = 1;

    protected SwipeBackLayout swipeBackLayout;// 视图滑动
    private CommentPannelLayout commentPanel;// 中间内容
    TextView titleView;// 条评论
    TextView hotCommentView;
    LinearLayout stickLayout;
    View titleBarLine;// 分隔线

    /*** 底部评论框-start **/
    TextView replyButton;// 回复按钮
    EditText commentInput;// 输入框
    private StatusFrameLayout statusFrame;// 输入状态监听帧布局

    /**
     * Null means nobody is logged in; reply() then starts login instead of posting.
     */
    UserBean currentUser;// 当前用户
    private MainListCardBean card;// 评论关联的新闻
    public int from = 0;// 从首页过来的还是其他页面过来的
    /**
     * Set only when the intent carries isFromMessage equal to 1; messageCid then holds the
     * intent's "cid" string.
     */
    public boolean isFromMessage = false;
    public String messageCid = "";

    /**
     * Passed to swipeBackLayout so it knows whether to draw behind the status bar.
     */
    boolean drawStatus = true;// 是否绘制了状态栏

    /**
     * Set only when reply() has to start login; onResume consumes it and clears it on every
     * resume.
     */
    boolean pendingReply = false;// 登录后是否需要继续发送回复

    /**
     * Together with replyTarget and replyTargetSub this picks the send type: both targets null
     * gives a plain comment, only replyTarget gives type 1, and both set gives type 2.
     */
    int replyPosition = -1;// 正在评论的目标位置
    CommentBean replyTarget;// 正在评论的目标
    CommentBean.SubCommentBean replyTargetSub;// 正在评论的子评论

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        drawStatus = StatusBarHelper.canDrawStatusBar(this);

        // The intent must carry both the "data" and "from" extras; otherwise a toast is shown and
        // the activity finishes before setContentView, so no view is touched.
        if (getIntent() == null || (getIntent() != null) && (!getIntent().hasExtra("data") || !getIntent().hasExtra("from"))) {
            Toast.makeText(this, "获取评论失败!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (getIntent().hasExtra("isFromMessage")) {
            // getIntExtra defaults to -1, so only an explicit value of 1 marks the screen as
            // opened from a message.
            isFromMessage = getIntent().getIntExtra("isFromMessage", -1) == 1;
            messageCid = getIntent().getStringExtra("cid");
        }

        from = getIntent().getIntExtra("from", FROM_HOME);
        // An "author" extra takes priority over the logged-in user. Otherwise a user is built only
        // when UserManager returns one with a non-null uid.
        if (getIntent().hasExtra("author")) {
            currentUser = (UserBean) getIntent().getSerializableExtra("author");
        } else {
            UserPOJO u = UserManager.getInstance(getApplicationContext()).getUser();
            if (u != null && u.uid != null) {
                currentUser = new UserBean(u.uid, u.nickname, u.avatar);
            }
        }

        // card must be set before bindData, which reads card.count and card.id.
        card = (MainListCardBean) getIntent().getSerializableExtra("data");
        setContentView(R.layout.activity_comment);

        // 初始化界面
        initViews();
        // 绑定数据
        bindData();
    }

    /**
     * 界面初始化
     */
    private void initViews() {
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        swipeBackLayout.setDirectionMode(4);
        swipeBackLayout.setDrawStatus(drawStatus);//是否绘制状态栏
        swipeBackLayout.setSwipeFromEdge(false);//是否只允许边缘侧滑

        commentPanel = (CommentPannelLayout) findViewById(R.id.fullscreen_content);
        titleBarLine = findViewById(R.id.titlebar_line);

        stickLayout = (LinearLayout) findViewById(R.id.ll_stick);
        // The panel gets the sticky header layout so it can drive it while scrolling.
        commentPanel.setStickLayout(stickLayout);
        titleView = (TextView) findViewById(R.id.tv_comment_title);
        hotCommentView = (TextView) findViewById(R.id.tv_hot_comment_stick);
        replyButton = (TextView) findViewById(R.id.iv_seed_message);
        commentInput = (EditText) findViewById(R.id.edt_comment_input);
        commentInput.setFocusable(true);
        commentInput.setFocusableInTouchMode(true);
        commentInput.setHint("请输入评论");

        // Forces focus and the soft keyboard on every touch; returning false lets the EditText
        // still handle the touch itself, for example to place the cursor.
        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.requestFocus();
                v.setFocusableInTouchMode(true);
                showSoftInput(v);
                return false;
            }
        });

        statusFrame = (StatusFrameLayout) findViewById(R.id.mStatusFrameLayout);

        // Insets reported by the frame pad the panel and are passed to swipeBackLayout, which
        // keeps content clear of the bars that setFullscreenFlags lets it draw under.
        statusFrame.setStatusSizeListem(new StatusFrameLayout.StatusSizeListener() {

            @Override
            public void onStatusSizeChanged(int top, int bottom) {
                commentPanel.setPadding(0, top, 0, bottom);
                swipeBackLayout.setTopAndBottom(top, bottom);
            }

            @Override
            public void onKeyboardSizeChanged(int top, int bottom) {
            }

            // Closing the keyboard with an empty box drops the reply target, so the next send is a
            // plain comment; if text remains, the target is kept.
            @Override
            public void onKeyboardClosed() {
                // 输入框为空时清除回复目标
                if (TextUtils.isEmpty(commentInput.getText().toString())) {
                    replyTarget = null;
                    replyTargetSub = null;

                    commentInput.setHint("请输入评论");
                    commentInput.setText("");
                }
            }

        });


        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply();
            }
        });

        // Enter sends only on ACTION_DOWN, but both down and up are consumed, so the EditText
        // never handles Enter itself.
        commentInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {//监听回车键事件
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        reply();
                    }
                    return true;
                }
                return false;
            }
        });


        setFullscreenFlags();
    }

    /**
     * 回复
     */
    public void reply() {
        // The network check comes first, so no login is started while offline.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, "网络连到火星了O__O", Toast.LENGTH_SHORT).show();
            return;
        }
        // The typed text stays in the box; once login returns, onResume sees pendingReply and
        // calls reply() again.
        if (currentUser == null) {
            UserManager.startLogin(this, "CommentActivity");
            pendingReply = true;
            return;
        }

        // Empty input is rejected only after the network and login checks have passed.
        if (TextUtils.isEmpty(commentInput.getText().toString())) {
            Toast.makeText(getApplicationContext(), "请输入评论!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The callback's type, content, position, target and targetSub fields are filled below
        // before subscribing. onSuccess then updates the panel locally instead of reloading from
        // the server.
        ReplyCallback callback = new ReplyCallback(){

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable throwable) {
                Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object key) {
                // Success needs a non-empty String key, used as the new comment id. An empty or
                // null string shows the failure toast; a key of another type shows nothing.
                if (key instanceof String) {
                    String cid = (String) key;
                    if (!TextUtils.isEmpty(cid)) {
                        // Reply to a comment: a type-1 SubCommentBean is appended to the target's
                        // list, which is created if null, and the panel is refreshed.
                        if (type == 1) {
                            if (target != null) {
                                //统计发表回复
                                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();//事件参数，统一为字符串类型
                                map.put("newsid", card.id);
                                map.put("type", "reply");
                                MxStatisticsAgent.onEvent("Comment_Post_PPC_YZY", map);
                                CommentBean.SubCommentBean rep = new CommentBean.SubCommentBean();
                                rep.setUser(currentUser);
                                rep.setText(content);
                                rep.setType(1);
                                if (target.getList() == null) {
                                    target.setList(new ArrayList<CommentBean.SubCommentBean>());
                                }
                                target.getList().add(rep);
                                commentPanel.refreshComments();
                            }
                        } else if (type == 2) {
                            // Reply to a sub-comment: the same as type 1, but it needs both
                            // targets and records the sub-comment's author as the target user.
                            if (target != null && targetSub != null) {
                                //统计发表回复
                                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();//事件参数，统一为字符串类型
                                map.put("newsid", card.id);
                                map.put("type", "reply");
                                MxStatisticsAgent.onEvent("Comment_Post_PPC_YZY", map);
                                CommentBean.SubCommentBean rep = new CommentBean.SubCommentBean();
                                rep.setUser(currentUser);
                                rep.setText(content);
                                rep.setType(2);
                                rep.setTargetUser(targetSub.getUser());
                                if (target.getList() == null) {
                                    target.setList(new ArrayList<CommentBean.SubCommentBean>());
                                }
                                target.getList().add(rep);
                                commentPanel.refreshComments();
                            }
                        } else {
                            //统计发表评论
                            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();//事件参数，统一为字符串类型
                            map.put("newsid", card.id);
                            map.put("type", "post");
                            MxStatisticsAgent.onEvent("Comment_Post_PPC_YZY", map);
                            // Top-level comment built on the client with the server's id and zero
                            // counts; the time at 14:05, for example, becomes "今天14:05". It is
                            // added to the panel through addComment(false, ...).
                            CommentBean comment = new CommentBean();
                            comment.setId(cid);
                            comment.setUser(currentUser);
                            comment.setText(content);
                            CountBean countBean = new CountBean();
                            countBean.comment = 0;
                            countBean.like = 0;
                            comment.setCount(countBean);
                            comment.setCtime(
                                    "今天" + new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis())));
                            comment.setType(2);
                            commentPanel.addComment(false, comment);
                        }
                        Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        };
        // The request's cid is the news card id; the target cid and uid are set only for the two
        // reply types.
        ReplyBean replyBean = new ReplyBean();
        replyBean.setUid(currentUser.getId());
        replyBean.setContent(commentInput.getText().toString());
        replyBean.setCid(card.id);

        // The sub-comment case must be tested first, because a sub-comment reply also sets
        // replyTarget.
        if (replyTarget != null && replyTargetSub != null) {
            replyBean.setType(2);
            replyBean.setTargetCid(replyTarget.getId());
            replyBean.setTargetUid(replyTargetSub.getUser().getId());
            callback.type = 2;
        } else if (replyTarget != null) {
            replyBean.setType(1);
            replyBean.setTargetCid(replyTarget.getId());
            replyBean.setTargetUid(replyTarget.getUser().getId());
            callback.type = 1;
        } else {
            callback.type = 0;
        }

        // The callback keeps its own copy of the content and the targets, so clearing the input
        // and later changes to the reply fields do not affect its success handler.
        callback.content = replyBean.getContent();
        callback.position = replyPosition;
        callback.target = replyTarget;
        callback.targetSub = replyTargetSub;

        // The input is cleared and the keyboard hidden as soon as the request is sent, before any
        // result arrives.
        CommentApi.postComment(replyBean).subscribe(callback);
        commentInput.setText("");

        hideSoftInput(commentInput);
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        if (from == FROM_HOME) {
            titleBarLine.setVisibility(View.VISIBLE);
            // For example, a card comment count of 12 shows "12条评论".
            titleView.setText(card.count.comment + "条评论");
            stickLayout.setVisibility(View.GONE);
            commentPanel.setData(card);
        } else {
            titleView.setText("评论详情");
            titleBarLine.setVisibility(View.GONE);
            commentPanel.setHeadData(card);
            stickLayout.setVisibility(View.GONE);
            hotCommentView.setText(card.count.comment + "条评论");
        }

        // The theme id is handed to the panel 300 ms later on the UI thread; the run re-checks
        // that panel and card are non-null.
        swipeBackLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (commentPanel != null && card != null) {
                    commentPanel.setThemeId(card.id);
                }
            }
        }, 300);

    }

    /**
     * 弹出输入法
     */
    public boolean showSoftInput(View v) {
        // SHOW_FORCED asks for the keyboard even when the request does not come from an explicit
        // user action.
        return ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v,
                InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏输入法
     */
    public boolean hideSoftInput(View v) {
        // Uses the view's window token with no flags; the returned boolean is what
        // InputMethodManager reports.
        return ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void setFullscreenFlags() {
        // Lets the panel lay out under the status and navigation bars; statusFrame's size listener
        // supplies the padding that keeps content visible.
        commentPanel.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * 获取物理back键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to swipeBackLayout.close() instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            swipeBackLayout.close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 事件
     */
    @Override
    public void event(Object... args) {
        // args[0] must be a String; keys not listed below are ignored.
        String key = (String) args[0];
        switch (key) {
            case "hintKeyboad":
                focusEdit(commentInput);
                break;
            // Re-reads card.count.comment and writes it to whichever view bindData chose for this
            // entry source.
            case "refreshCommentSize":
                if (from == FROM_HOME) {
                    titleView.setText(card.count.comment + "条评论");
                } else {
                    hotCommentView.setText(card.count.comment + "条评论");
                }
                break;
            case "closeCommentPannel":// 关闭评论面板
                swipeBackLayout.close();
                break;
            // args[1] is the position and args[2] the CommentBean. The sub target is cleared, so
            // the send becomes type 1, and the hint names the author.
            case "ItemClick":// 点中评论
                replyPosition = (int) args[1];
                replyTarget = (CommentBean) args[2];
                replyTargetSub = null;
                commentInput.setHint("回复 @" + replyTarget.getUser().getNickname());
                focusEdit(commentInput);
                break;
            // args[1] is the position, args[2] the parent CommentBean and args[3] the sub-comment,
            // so the send becomes type 2.
            case "ItemClickSub":// 点中子评论
                replyPosition = (int) args[1];
                replyTarget = (CommentBean) args[2];
                replyTargetSub = (CommentBean.SubCommentBean) args[3];
                commentInput.setHint("回复 @" + replyTargetSub.getUser().getNickname());
                focusEdit(commentInput);
                break;
            case "LongClick":// 长按评论
                final CommentBean comment = (CommentBean) args[1];
                ActionSheetDialog dialog = new ActionSheetDialog(CommentActivity.this, R.style.TMShowDialog_FadeAnimation);
                // The dialog is 72% of the swipe layout width; with a width of 1080 px, 777.6 is
                // cast to 777. Item 0 copies the text and item 1 reports the comment.
                dialog.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                        .setBackgroundResource(R.drawable.tm_common_dialog_style_one_bg)
                        .setWidth((int) (swipeBackLayout.getWidth() * 0.72f))
                        .addItem(0, "复制")
                        .setItemTextColor(1, Color.parseColor("#7f7f7f"))
                        .addItem(1, "举报")
                        .setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public boolean onItemClick(ActionSheetDialog.DialogItem dialogItem) {
                        // Any item id other than 0 is treated as a report.
                        if (dialogItem.getId() == 0) {
                            copyToClipboard(getApplicationContext(), comment.getText());
                            //复制成功，toast
                            Toast.makeText(CommentActivity.this, "复制成功!", Toast.LENGTH_SHORT).show();
                        } else {
                            //发送举报网络请求
                            CommentApi.reportComment(comment.getId()).subscribe(new ResponseCallback<ApiResultCodeEntity>() {
                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    Toast.makeText(CommentActivity.this, "举报失败!", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(ApiResultCodeEntity apiResultCodeEntity) {
                                    // Only a result code of 200 counts as a successful report.
                                    if (apiResultCodeEntity.code == 200) {
                                        Toast.makeText(CommentActivity.this, "举报成功!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(CommentActivity.this, "举报失败!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        return true;
                    }
                }).show();
                break;
            // Same dialog for a sub-comment: copy uses the sub-comment text, while report sends
            // the parent comment's id.
            case "LongClickSub":
                final CommentBean comments = (CommentBean) args[1];
                final CommentBean.SubCommentBean subComment = (CommentBean.SubCommentBean) args[2];
                ActionSheetDialog dialog2 = new ActionSheetDialog(CommentActivity.this, R.style.TMShowDialog_FadeAnimation);
                dialog2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                        .setBackgroundResource(R.drawable.tm_common_dialog_style_one_bg)
                        .setWidth((int) (swipeBackLayout.getWidth() * 0.72f))
                        .addItem(0, "复制")
                        .setItemTextColor(1, Color.parseColor("#7f7f7f"))
                        .addItem(1, "举报")
                        .setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public boolean onItemClick(ActionSheetDialog.DialogItem dialogItem) {
                        if (dialogItem.getId() == 0) {
                            copyToClipboard(getApplicationContext(), subComment.getText());
                            //复制成功，toast
                            Toast.makeText(CommentActivity.this, "复制成功!", Toast.LENGTH_SHORT).show();
                        } else {
                            //发送举报网络请求
                            CommentApi.reportComment(comments.getId()).subscribe(new ResponseCallback<ApiResultCodeEntity>() {
                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    Toast.makeText(CommentActivity.this, "举报失败!", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(ApiResultCodeEntity apiResultCodeEntity) {
                                    if (apiResultCodeEntity.code == 200) {
                                        Toast.makeText(CommentActivity.this, "举报成功!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(CommentActivity.this, "举报失败!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        return true;
                    }
                }).show();
                break;
        }
    }

    /**
     * 复制文本到剪切板
     */
    public static void copyToClipboard(Context context, String text) {
        // Writes the text as plain clipboard content through the android.content ClipboardManager.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
    }

    public void focusEdit(View view) {
        // Focus is requested before the keyboard is shown, so the keyboard attaches to the input
        // box.
        commentInput.requestFocus();// 需要手动弹起输入法
        showSoftInput(commentInput);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a user who logged in while this activity was paused, for example after reply()
        // started login.
        if (currentUser == null) {
            UserPOJO u = UserManager.getInstance(getApplicationContext()).getUser();
            if (u != null && u.uid != null) {
                currentUser = new UserBean(u.uid, u.nickname, u.avatar);
            }
        }
        // Resends only if a login was pending and text is still in the box; the flag is cleared on
        // every resume, so a cancelled login does not trigger a later send.
        if (pendingReply && commentInput != null && !TextUtils.isEmpty(commentInput.getText().toString())) {
            reply();
        }
        pendingReply = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the activity leaves the foreground.
        hideSoftInput(commentInput);
    }

    @Override
    public void finish() {
        super.finish();
    }

}
