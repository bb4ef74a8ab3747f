/*
 * Renders the header strip of a list card in one of two forms, picked by the flag given to
 * setData. The normal form shows an icon, a title, a time and a follow button; the hot form shows
 * a date and a category tag. The host calls setFrom, setUid and setEditMode, then setData, which
 * stores the bean and card id and runs updateLayout. The edit button opens a ReportDialog that
 * offers deletion to the card's owner and reporting to anyone else. The follow button goes through
 * TopicSubscribeManager, then restyles itself and may turn on push for the topic.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.TopicSearchActivity;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.infolist.bean.CountBean;
import com.nornedex.infomation.activity.views.dialog.ReportDialog;
import com.nornedex.infomation.activity.views.transform.CircleBorderTransformation;
import com.nornedex.infomation.activity.views.transform.RoundedCornersTransformation;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.ReportBean;
import com.nornedex.infomation.infolist.view.dialog.TopicPushDialog;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.DisplayUtils;
import com.nornedex.infomation.utils.TimeFormatUtils;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

public class MainListCardTopView extends RelativeLayout {
    RelativeLayout topLayout;
    RelativeLayout hotTopLayout;
    private TextView topicTitle;
    private TextView topicTime;
    private TextView focusButton;
    /**
     * Left, top, right and bottom padding, captured once after inflation so that a recycled view
     * that showed a punchline card can return to the layout's own padding.
     */
    private int[] defaultPadding;
    private ColorStateList defaultTitleColors;
    private ColorStateList defaultTimeColors;
    private ImageView topicIcon;
    private MainListCardBean cardBean;
    protected RequestManager glideRequestManager;
    private TextView hotDate;
    private TextView hotTag;
    private View editButton;
    private boolean editMode;
    /**
     * Owner id from setUid; the edit button compares it with the signed-in user to choose between
     * the delete and report entries.
     */
    private String uid;
    /**
     * Copied from the bean in setData; both the report request and the delete request send it.
     */
    private String cardId;
    /**
     * Read by updateLayout: when it is 6, the hot date is formatted with the overload that takes
     * no Context.
     */
    private int from;
    private MainListBaseCardView.TopicEditListener editListener;
    /**
     * Created on first use and then shared by the one-entry menu and the full reason list, each of
     * which installs its own listener.
     */
    private ReportDialog reportDialog;
    /**
     * Report reasons fetched from CommunityApi; while the list is empty, getReportKey fetches it
     * again.
     */
    private List<ReportBean.Report> reportList = new ArrayList<>();

    public MainListCardTopView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topicIcon = (ImageView) findViewById(R.id.topic_icon);
        topicTitle = (TextView) findViewById(R.id.topic_title);
        topicTime = (TextView) findViewById(R.id.topic_time);
        focusButton = (TextView) findViewById(R.id.btn_focus);
        // Captured here, before any setData call can change it, so that the non-punchline branch
        // of updateLayout can restore it.
        defaultPadding = new int[]{getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()};
        defaultTitleColors = topicTitle.getTextColors();
        defaultTimeColors = topicTime.getTextColors();
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        hotTopLayout = (RelativeLayout) findViewById(R.id.rl_hot_top);
        hotDate = (TextView) findViewById(R.id.topic_hot_date);
        hotTag = (TextView) findViewById(R.id.topic_hot_tag);
        editButton = findViewById(R.id.btn_edit);
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The signed-in user's own card gets the delete entry; any other card gets the
                // report entry.
                if (UserUtils.getUid().equals(uid)) {
                    showReportMenu("delete", "删除");
                } else {
                    showReportMenu("report", "举报");
                }
            }
        });
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * cardBean must be non-null because its id is read here and updateLayout dereferences it. Call
     * setFrom and setEditMode before this, since updateLayout reads from and editMode.
     */
    public void setData(RequestManager glideRequestManager, boolean isHotCard, MainListCardBean cardBean) {
        this.glideRequestManager = glideRequestManager;
        this.cardBean = cardBean;
        cardId = cardBean.id;
        updateLayout(isHotCard);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setEditMode(boolean editMode, MainListBaseCardView.TopicEditListener listener) {
        this.editMode = editMode;
        this.editListener = listener;
    }

    /**
     * Hot cards show only the hot layout with date and category alias; other cards show the normal
     * layout with icon, title, time, click target and follow button.
     */
    public void updateLayout(boolean isHotCard) {
        if(isHotCard) {
            topLayout.setVisibility(GONE);
            hotTopLayout.setVisibility(VISIBLE);
            // Both branches format cardBean.ctime; from decides which TimeFormatUtils overload is
            // used.
            if (from == 6) {
                hotDate.setText(TimeFormatUtils.formatTime(cardBean.ctime));
            } else {
                hotDate.setText(TimeFormatUtils.formatTime(getContext(), cardBean.ctime));
            }
            hotTag.setText(cardBean.cateAlias);
        } else {
            topLayout.setVisibility(VISIBLE);
            hotTopLayout.setVisibility(GONE);
            boolean isFromDiscovery = false;
            if(cardBean != null && cardBean.content != null && "interact".equals(cardBean.content.type)) {
                isFromDiscovery = true;
            }
            // The user's circular avatar and nickname replace the topic's rounded icon and name
            // only when all four tests fail: the host is neither HomeActivity nor
            // TopicSearchActivity, the content type is "interact", and a user is present. For
            // example, an "interact" card shown inside HomeActivity still shows the topic icon.
            if (getContext() instanceof HomeActivity || getContext() instanceof TopicSearchActivity || !isFromDiscovery || cardBean.user == null) {
                glideRequestManager.load(cardBean.topicIcon)
                        .asBitmap()
                        .error(R.drawable.placeholder_drawable_bg)
                        .placeholder(R.drawable.placeholder_drawable_bg)
                        .animate(R.anim.crop_image_fade_anim)
                        .transform(new CenterCrop(getContext()), new RoundedCornersTransformation(getContext(), 6, false))
                        .into(topicIcon);
                topicTitle.setText(cardBean.topicName);
            } else {
                glideRequestManager.load(cardBean.user.avatar)
                        .asBitmap()
                        .error(R.drawable.placeholder_oval_drawable_bg)
                        .placeholder(R.drawable.placeholder_oval_drawable_bg)
                        .transform(new CenterCrop(topicIcon.getContext().getApplicationContext()), new CircleBorderTransformation(topicIcon.getContext().getApplicationContext(), 0.0F))
                        .dontAnimate()
                        .into(topicIcon);
                topicTitle.setText(cardBean.user.nickname);
            }
            // This time always uses the Context-free formatter, whatever the value of from.
            topicTime.setText(TimeFormatUtils.formatTime(cardBean.ctime));

            // The listener is set again on each bind, so a tap opens the topic of the bean bound
            // most recently.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "interact" content opens InteractiveTopicActivity; anything else, including
                    // missing content, opens SingleTopicActivity. Both receive topicId and
                    // topicName.
                    boolean isInteractiveTopic = cardBean.content != null && cardBean.content.type != null && cardBean.content.type.equals("interact");
                    Class<?> clazz = isInteractiveTopic ? InteractiveTopicActivity.class : SingleTopicActivity.class;
                    Intent intent = new Intent(getContext(), clazz);
                    intent.putExtra("topicId", cardBean.topicId);
                    intent.putExtra("topicName", cardBean.topicName);
                    getContext().startActivity(intent);
                }
            });

            // Punchline cards get 12dp left and top padding, a 14sp white title and a translucent
            // white time. Other cards get the layout's padding and colours back.
            if("punchline".equals(cardBean.type)) {
                setPadding(DisplayUtils.dpToPx(12f), DisplayUtils.dpToPx(12f), 0, 0);
                topicTitle.setTextSize(14);
                topicTitle.setTextColor(getResources().getColor(R.color.white));
                topicTime.setTextColor(0xCCFFFFFF);
            } else {
                setPadding(defaultPadding[0], defaultPadding[1], defaultPadding[2], defaultPadding[3]);
                topicTitle.setTextColor(defaultTitleColors);
                topicTime.setTextColor(defaultTimeColors);
            }
            // The follow button appears only for topics not yet followed; setFocusBtnStatus then
            // gives it the unfollowed style and its click handler.
            if (!TopicSubscribeManager.getInstance().isSubscribed(cardBean.topicId)) {
                focusButton.setVisibility(VISIBLE);
                setFocusBtnStatus();
            }else{
                focusButton.setVisibility(GONE);
            }
        }
        // Edit mode shows the edit button and hides the hot tag; the edit button's click handler
        // itself is installed in onFinishInflate.
        if(editMode) {
            editButton.setVisibility(VISIBLE);
            hotTag.setVisibility(GONE);
        }
    }
    /**
     * Shows a single-entry menu placed at the edit button's vertical window position. Picking it
     * closes the menu and sends "report" to the reason flow; any other key goes to deletion.
     */
    private void showReportMenu(String key, String name) {
        if (reportDialog == null) {
            reportDialog = new ReportDialog(getContext());
        }

        int[] location = new int[2];
        editButton.getLocationInWindow(location);

        List<ReportBean.Report> list = new ArrayList<>();
        ReportBean.Report report = new ReportBean.Report();
        report.key = key;
        report.title = name;
        list.add(report);
        reportDialog.showAt(location[1]);
        reportDialog.setReports(list);
        reportDialog.setListener(new ReportDialog.ReportListener() {
            @Override
            public void onReportSelected(ReportBean.Report report) {
                reportDialog.dismiss();
                if ("report".equals(report.key)) {
                    getReportKey();
                } else {
                    deleteCard();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Shows the cached reasons when there are any; otherwise fetches them and shows them only if
     * the server returns a non-empty list. A failed fetch shows the exception message, and nothing
     * is cached.
     */
    private void getReportKey() {
        if (reportDialog == null) {
            reportDialog = new ReportDialog(getContext());
        }

        if (reportList.size() > 0) {
            showReportList();
        } else {
            CommunityApi.getReportInfo().subscribe(new Subscriber() {
                @Override
                public void onNext(Object result) {
                    onReportInfo((ReportBean) result);
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                public void onReportInfo(ReportBean reportBean) {
                    if (reportBean != null && reportBean.list != null && reportBean.list.size() > 0) {
                        reportList = reportBean.list;
                        showReportList();
                    }
                }
            });
        }
    }

    /**
     * Replaces the menu contents with the full reason list. Picking a reason does not close the
     * dialog; submitReport closes it once the server replies.
     */
    private void showReportList() {
        if (reportDialog == null) {
            reportDialog = new ReportDialog(getContext());
        }

        reportDialog.show();
        reportDialog.setReports(reportList);
        reportDialog.setListener(new ReportDialog.ReportListener() {
            @Override
            public void onReportSelected(ReportBean.Report report) {
                submitReport(report);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Sends the card id and the reason key. A reply shows the server's string and closes the
     * dialog; an error shows the exception message and leaves the dialog open.
     */
    private void submitReport(ReportBean.Report report) {
        CommunityApi.setReport(cardId, report.key).subscribe(new Subscriber() {
            @Override
            public void onNext(Object result) {
                onReportResult((String) result);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            public void onReportResult(String s) {
                Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
                reportDialog.dismiss();
            }
        });
    }

    /**
     * Deletes the card as the signed-in user. On a reply it shows a fixed message rather than the
     * server's string, and it passes cardId to the edit listener so that the host can remove the
     * card.
     */
    private void deleteCard() {
        CommunityApi.removeMedium(UserUtils.getUid(), cardId).subscribe(new Subscriber() {
            @Override
            public void onNext(Object result) {
                onDeleteResult((String) result);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            public void onDeleteResult(String s) {
                Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                if(editListener != null) {
                    editListener.onCardDeleted(cardId);
                }
            }
        });
    }

    /**
     * 请求话题关注
     */
    private void followTopic() {
        // The topic id fills both id and topicId. The follower count is copied only when the card
        // has count data.
        TopicCardBean bean = new TopicCardBean();
        bean.setId(cardBean.topicId);
        bean.setTopicId(cardBean.topicId);
        bean.setTopicName(cardBean.topicName);
        bean.setTopicIcon(cardBean.topicIcon);
        if(cardBean.count != null) {
            bean.setCount(new CountBean(cardBean.count.sub));
        }
        TopicSubscribeManager.getInstance().toggleSubscriptionFrom("热门", "热门", bean, new TopicSubscribeManager.ResultCallback() {
            @Override
            public void onSuccess() {
                onFocusRefresh();
            }

            @Override
            public void onFailure(int errorCode) {
                // A positive error code means a follow attempt failed; zero or a negative code
                // means an unfollow attempt failed, and each case gets its own toast.
                if (errorCode > 0) {
                    showFocusFailed();
                } else {
                    showCancelFocusFailed();
                }
            }
        });
    }

    /**
     * Unfollowed style: 6dp left padding, add icon, amber text and a click handler that follows.
     * Followed style: no padding, no icon, grey translucent text and no click handler, so taps do
     * nothing.
     */
    public void setFocusBtnStatus() {
        if (!TopicSubscribeManager.getInstance().isSubscribed(cardBean.topicId)) {
            focusButton.setText("关注");
            focusButton.setPadding(DisplayUtils.dpToPx(6.0F), 0, 0, 0);
            focusButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_btn_add), null, null, null);
            focusButton.setSelected(false);
            focusButton.setTextColor(Color.parseColor("#fdb002"));
            focusButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    followTopic();
                }
            });
        } else {
            focusButton.setOnClickListener(null);
            focusButton.setPadding(0, 0, 0, 0);
            focusButton.setText("已关注");
            focusButton.setCompoundDrawables(null, null, null, null);
            focusButton.setSelected(true);
            focusButton.setTextColor(Color.parseColor("#4D000000"));
        }
    }

    /**
     * The refresh broadcast goes out after every successful toggle. After a follow, the button
     * switches to the followed style; updateLayout would hide it on the next bind. Push status 2
     * stops here, status 1 turns push on for the topic without any feedback, and any other value
     * opens TopicPushDialog.
     */
    public void onFocusRefresh() {
        getContext().sendBroadcast(new Intent("action_topic_focus_data_refresh"));
        if (TopicSubscribeManager.getInstance().isSubscribed(cardBean.topicId)) {
            setFocusBtnStatus();
            if(AppPreferences.getDefaultInstance().getNewsPushOpenStatus() == 2) return;
            if (AppPreferences.getDefaultInstance().getNewsPushOpenStatus() == 1) {
                TopicSubscribeManager.getInstance().togglePush(cardBean.topicId, new TopicSubscribeManager.ResultCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(int errorCode) {

                    }
                });
            } else {
                TopicPushDialog.create(getContext()).show(cardBean.topicId);
            }
        }
    }

    public void showCancelFocusFailed() {
        Toast.makeText(getContext(), "取消失败", Toast.LENGTH_SHORT).show();
    }

    public void showFocusFailed() {
        Toast.makeText(getContext(), "关注失败", Toast.LENGTH_SHORT).show();
    }
}
