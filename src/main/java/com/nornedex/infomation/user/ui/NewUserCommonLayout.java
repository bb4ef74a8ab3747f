/*
 * Renders one row of the user menu from a NewUserCommonCardBean: an icon, a title, an optional
 * arrow, and badges chosen by the row's type and URL suffix. refreshViews hides every badge, then
 * turns on the ones this row earns: a task red point, a version label plus a "new" marker, or an
 * unread comment count. The tap handler routes "versionupdate" rows through UpdateManager and
 * checkForUpdate/performUpdate, and opens every other URL through UriRouter. Version checks
 * compare a stored "update_service_ver" code with the installed version code.
 */
package com.nornedex.infomation.user.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.UriRouter;
import com.nornedex.infomation.api.AppInfoUtils;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.moduel.update.UpdateManager;
import com.nornedex.infomation.user.entity.NewUserCommonCardBean;
import com.nornedex.infomation.user.service.AuthManager;
import com.nornedex.infomation.utils.NetworkUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

public class NewUserCommonLayout extends RelativeLayout {


    ImageView iconView;
    TextView titleView;
    ImageView arrowView;
    TextView newVersionTips;
    TextView itemNotifyView;
    TextView tipsView;
    TextView redTipView;

    /**
     * Written by setData. The click handler reads this field at tap time, so a tap acts on the
     * latest item.
     */
    NewUserCommonCardBean cardData;

    public NewUserCommonLayout(Context context) {
        super(context);
    }

    public NewUserCommonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewUserCommonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        iconView = (ImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.iv_title);
        arrowView = (ImageView) findViewById(R.id.next_icon);
        newVersionTips = (TextView) findViewById(R.id.new_ver_tips);
        itemNotifyView = (TextView) findViewById(R.id.itemNotify);
        tipsView = (TextView) findViewById(R.id.tips);
        redTipView = (TextView) findViewById(R.id.red_tip);

    }

    public static NewUserCommonLayout create(ViewGroup parent) {
        // Inflates without attaching; parent supplies only the context and layout params.
        return (NewUserCommonLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.user_menu_common_layout, parent, false);
    }

    public void setData(NewUserCommonCardBean item) {
        cardData = item;

        refreshViews();
    }

    /**
     * With a null cardData nothing changes, not even the click handler.
     */
    private void refreshViews() {
        if (cardData != null) {
            if (cardData.hasArraw) {
                arrowView.setVisibility(View.VISIBLE);
            } else {
                arrowView.setVisibility(View.GONE);
            }

            // A local resource wins when iconType is 0 and localicon is positive; otherwise a
            // non-empty icon URL is loaded; if neither applies, the image view keeps its previous
            // image.
            if (cardData.iconType == 0 && cardData.localicon > 0) {
                iconView.setImageResource(cardData.localicon);
            } else if (!TextUtils.isEmpty(cardData.icon)) {
                Glide.with(getContext()).load(cardData.icon).asBitmap().animate(R.anim.crop_image_fade_anim).placeholder(R.drawable.default_avatar).into(iconView);
            }
            titleView.setText(cardData.title);

            // Every badge is hidden first, so a rebound row shows only the badges this item earns.
            tipsView.setVisibility(View.GONE);
            redTipView.setVisibility(View.GONE);
            itemNotifyView.setVisibility(View.GONE);
            newVersionTips.setVisibility(View.GONE);

            if (cardData.type != null && "task".equals(cardData.type)) {
                // The stored red-point flag decides visibility; tapping a task row clears both the
                // badge and the flag.
                if (AppPreferences.getDefaultInstance().isShowTaskRedPoint()) { // 有新任务红点显示
                    redTipView.setVisibility(View.VISIBLE);
                }
            }

            if (cardData.url != null) {
                if (cardData.url.endsWith("versionupdate")) {
                    itemNotifyView.setText("V " + AppInfoUtils.getVersionName(getContext()));
                    itemNotifyView.setVisibility(View.VISIBLE);

                    // 监测是否需要出现 new 标示
                    int ver = AppPreferences.getInstance(getContext().getApplicationContext()).getInt("update_service_ver", 0);
                    // For example, a stored 120 against an installed 118 shows the "new" marker;
                    // the default 0 never shows it.
                    if (ver > AppInfoUtils.getVersionCode(getContext())) {
                        newVersionTips.setVisibility(View.VISIBLE);
                    }
                } else if (cardData.url.endsWith("minemsg")) {
                    int comment = AuthManager.getInstance().getCommentCount();
                    if (comment > 0) {
                        // The comment count is shown only when positive; for example, 3 shows "3".
                        tipsView.setText("" + comment);
                        tipsView.setVisibility(View.VISIBLE);
                    }
                }

                // The handler is set only when url is non-null; with a null url no handler is
                // installed here.
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (cardData != null && cardData.url != null) {
                            if (cardData.url.endsWith("versionupdate")) {
                                // If checkUpdate reports alreadyUpdate, the dialog opens at once.
                                // Otherwise the stored version is compared again: a newer one goes
                                // through checkForUpdate, which needs a network, and none newer
                                // shows a short toast.
                                UpdateManager.checkUpdate(getContext(), true, new UpdateManager.UpdateCallback() {
                                    @Override
                                    public void onResult(boolean alreadyUpdate) {
                                        if (alreadyUpdate) {
                                            performUpdate();
                                        } else {
                                            int ver = AppPreferences.getInstance(getContext().getApplicationContext()).getInt("update_service_ver", 0);
                                            if (ver > AppInfoUtils.getVersionCode(getContext())) {
                                                checkForUpdate();
                                            } else {
                                                Toast.makeText(getContext(), "\u60a8\u5df2\u5347\u7ea7\u5230\u6700\u65b0\u7248\u672c", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                    }
                                });

                            }else {
                                // Task rows clear the red point on screen and in preferences and
                                // log an event; income rows only log; every non-update URL then
                                // opens with the row title.
                                if (cardData.type != null && "task".equals(cardData.type)) {
                                    redTipView.setVisibility(View.GONE);
                                    AppPreferences.getDefaultInstance().setShowTaskRedPoint(false);
                                    MxStatisticsAgent.onEvent("Excitation_TaskCenter_Into_ZJ","from","mine");
                                } else if (cardData.type != null && "income".equals(cardData.type)){
                                    MxStatisticsAgent.onEvent("Excitation_IncomeDetails_Into_ZJ","from","mine");
                                }
                                UriRouter.openUriWithTitle(getContext(), cardData.url,cardData.title);

                            }
                        }
                    }
                });

            }
        }


    }

    /**
     * Only the network status is checked here; with no network a string-resource toast is shown
     * and no dialog opens.
     */
    public void checkForUpdate() {
        if (NetworkUtils.NetStatus.noNetStatus != NetworkUtils.getNetStatus(getContext())) {
            performUpdate();
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.setting_update_app_nonetdip), Toast.LENGTH_SHORT).show();
        }
    }

    public void performUpdate() {
        // The notification is cancelled and the force-dialog flag and update time are written
        // before the dialog opens, so they are already stored when the dialog appears.
        UpdateManager.cancelNotification();
        if (AppPreferences.getInstance(getContext().getApplicationContext()).isUpdateShowForceDialog()) {
            AppPreferences.getInstance(getContext().getApplicationContext()).setUpdateShowForceDialog(false);
        }
        AppPreferences.getInstance(getContext().getApplicationContext()).setUpdateTime(System.currentTimeMillis());
        new UpdateManager(getContext(), 0, true).showUpdateDialog();
    }

}
