/*
 * Runs a reward flow for new users: it gets an amount from the server, shows a guide dialog and
 * then a gain dialog, claims the reward for the signed-in user and shows the result. show()
 * fetches the amount once and keeps it in redPacketAmount. showGuideDialog and showGainDialog
 * chain the dialogs, and the channel name decides whether the guide step is skipped.
 * receiveRedPacket stores the amount in hundredths, then either claims it through claimRedPacket
 * or sends the user to sign in, register or bind a phone. A successful claim clears the saved
 * reward state and then calls the registered listener.
 */
package com.nornedex.infomation.moduel.redpacket;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.RedPacketBean;
import com.nornedex.infomation.activity.views.dialog.RedPacketDialog;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.api.AppInfoUtils;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.net.domain.GetApiUseCase;
import com.nornedex.infomation.net.entity.ApiResultEntity;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.ToastUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import rx.Subscriber;

import java.util.Calendar;
import java.util.HashMap;

public class RedPacketController {
    /**
     * Entry tag for the flow. Only "homepage" updates the show counter and the last-show day, and
     * every analytics event sends this value as "from".
     */
    private String source = "homepage";
    /**
     * Amount kept from the server reply. It stays zero until a fetch returns, and show() asks the
     * server again for as long as it is zero.
     */
    private float redPacketAmount;
    /**
     * Channel name for which the guide step is skipped, and a signed-out user is sent to
     * registration instead of account binding.
     */
    private final String redPacketPage = "redpacket_H5";
    /**
     * Created on first use and reused by later calls, so it keeps the activity passed on that
     * first call.
     */
    private RedPacketDialog gainDialog = null;
    private RedPacketListener listener = null;


    public void show(final Activity activity) {
        // A positive amount kept from an earlier fetch skips the network request.
        if (redPacketAmount > 0) {
            showGuideDialog(activity, redPacketAmount);
        } else {
            HashMap<String, String> params = new HashMap<String, String>() {{
                put("user", "new");
            }};

            // The request sends user=new, and onNext casts the reply to RedPacketBean.
            GetApiUseCase.post(ApiUrls.integralPacketUrl(), params, RedPacketBean.class)
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object o) {
                            handleRedPacket((RedPacketBean) o);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure only shows a toast. The amount stays zero, so the next
                            // show() asks the server again.
                            ToastUtils.showToast("红包请求失败！");
                            e.printStackTrace();
                        }

                        public void handleRedPacket(RedPacketBean bean) {
                            // The amount is kept even when it is zero, but a dialog opens only for
                            // a positive value.
                            redPacketAmount = bean.packet.getNum();
                            if (redPacketAmount > 0) {
                                showGuideDialog(activity, redPacketAmount);
                            }
                        }
                    });
        }
    }


    public void showGuideDialog(final Activity activity, final float amount) {
        //如果是首页进来的时候 更新红包弹次次数和拆完红包的日期
        if ("homepage".equals(source)) {
            // The day comes from getDayOfMonth as a number from 1 to 31, so the month and year are
            // not stored.
            int firstShowVlockerRedPacketTime = AppPreferences.getDefaultInstance().getFirstShowNewerRedPacketTime();
            AppPreferences.getDefaultInstance().setFirstShowNewerRedPacketTime(firstShowVlockerRedPacketTime + 1);
            AppPreferences.getDefaultInstance().setKtLastRedPacketTime(RedPacketController.getDayOfMonth());
        }
        if (redPacketPage.equals(AppInfoUtils.getChannelName(activity))) {
            //H5渠道内直接弹出领取页面
            showGainDialog(activity, amount);
        } else {
            // On other channels the guide layout is shown first, and its button leads on to the
            // gain dialog.
            RedPacketDialog dialog = new RedPacketDialog(activity, R.style.TMShowDialog, R.layout.redpacket_guide_newer_dialog);
            dialog.setOnButtonClickListener(new RedPacketDialog.RedPacketClickListener() {
                @Override
                public boolean onButtonClick(View v) {
                    dialog.dismiss();
                    MxStatisticsAgent.onEvent("Excitation_RedEnvelopesGuide_Click_ZJ", "from", source);
                    // With no network the flow ends here with a toast, and show() has to be called
                    // again.
                    if (!com.nornedex.infomation.utils.NetworkUtils.isNetworkConnected(activity)) {
                        ToastUtils.showToast(activity.getResources().getString(R.string.setting_update_app_nonetdip));
                    } else {
                        // The gain dialog opens 500 ms after the guide closes. new Handler() binds
                        // to the looper of the thread handling the click.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showGainDialog(activity, amount);
                            }
                        }, 500);
                    }
                    return false;
                }
            });
            dialog.show();
        }
    }

    private void showGainDialog(final Activity activity, final float amount) {
        // A gain dialog still showing from an earlier call is closed before its content and
        // listener are replaced and it is shown again.
        if (gainDialog != null) {
            if (gainDialog.isShowing()) {
                gainDialog.dismiss();
            }
        } else {
            gainDialog = new RedPacketDialog(activity, R.style.TMShowDialog, R.layout.redpacket_guide_newer_gain_dialog);
        }
        // The amount is shown as the float's string form, e.g. 1.5 appears as "1.5".
        gainDialog.setContent("" + amount);
        gainDialog.setOnButtonClickListener(new RedPacketDialog.RedPacketClickListener() {
            @Override
            public boolean onButtonClick(View v) {
                gainDialog.dismiss();
                // The network is checked before the receive event is logged, so that event counts
                // only attempts made with a connection.
                if (!com.nornedex.infomation.utils.NetworkUtils.isNetworkConnected(activity)) {
                    ToastUtils.showToast(activity.getResources().getString(R.string.setting_update_app_nonetdip));
                } else {
                    MxStatisticsAgent.onEvent("Excitation_RedEnvelopesGuide_Receive_ZJ", "from", source);
                    receiveRedPacket(activity, amount);
                }
                return false;
            }
        });
        gainDialog.show();
    }

    private void receiveRedPacket(final Activity activity, final float amount) {
        // Converts to hundredths and truncates, e.g. 1.5 becomes 150. The value is saved before
        // any branch, so preferences hold it whichever path follows.
        int num = (int) (amount * 100);
        AppPreferences.getDefaultInstance().setNewerRedPacketMoney(num);
        // Only a signed-in user with a phone number claims now. Others are sent to bind a phone,
        // to register or to bind an account, each tagged "redpacket".
        if (UserUtils.isLogin()) {
            if (UserUtils.hasPhone()) {
                claimRedPacket(activity, num);
            } else {
                UserUtils.openBindPhoneFrom(activity, "redpacket");
            }
        } else {
            //H5渠道内直接弹出领取页面
            if (redPacketPage.equals(AppInfoUtils.getChannelName(activity))) {
                UserUtils.openRegister(activity, "redpacket");
            } else {
                UserUtils.openBind(activity, "redpacket");
            }
        }
    }


    /**
     * Does nothing for a num of zero or less. Otherwise it posts the amount for the current uid.
     */
    public void claimRedPacket(final Context context, final int num) {
        if (num > 0) {
            CommunityApi.addIntegralPacket(UserUtils.getUid(), num)
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object o) {
                            handleClaimResult((ApiResultEntity) o);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showToast("红包领取失败！");
                        }

                        public void handleClaimResult(ApiResultEntity<String> entity) {
                            // Both 200 and 204 count as success: 200 shows the response data in
                            // the success dialog and 204 shows the message text. Any other code
                            // only shows a failure toast and leaves the saved state as it was.
                            if (entity.code == 200 || entity.code == 204) {
                                // State is cleared before the dialog opens and the listener runs,
                                // so a listener that reads preferences sees the reset values.
                                resetRedPacketState();
                                if (entity.code == 200) {
                                    showSuccessDialog(context, entity.data);
                                } else {
                                    showSuccessDialog(context, entity.message);
                                }
                                if (listener != null) {
                                    listener.onRedPacketClaimed();
                                }
                            } else {
                                ToastUtils.showToast("红包领取失败！");
                            }
                        }
                    });

        }
    }

    private void showSuccessDialog(final Context context, String content) {
        final RedPacketDialog dialog = new RedPacketDialog(context, R.style.TMShowDialog, R.layout.redpacket_guide_newer_success_dialog);
        dialog.setContent(content);
        dialog.setOnButtonClickListener(new RedPacketDialog.RedPacketClickListener() {
            @Override
            public boolean onButtonClick(View v) {
                dialog.dismiss();
                MxStatisticsAgent.onEvent("Excitation_RedEnvelopesGuide_More_Click_ZJ");
                if (listener != null) {
                    // The "more" button passes the entry source to the listener. With no listener
                    // set, the button only closes the dialog and logs the event.
                    listener.onRedPacketMore(source);
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Sets every stored reward value back to its start: zero shows, day -1 (a value getDayOfMonth
     * never returns), zero money and both show flags off.
     */
    private void resetRedPacketState() {
        AppPreferences apf = AppPreferences.getDefaultInstance();
        apf.setFirstShowNewerRedPacketTime(0);
        apf.setKtLastRedPacketTime(-1);
        apf.setNewerRedPacketMoney(0);
        apf.setShowNewerRedPacket(false);
        apf.setShowNewerRedPacketIcon(false);
    }

    /**
     * 设置从哪里进入
     */
    public void setSource(String source) {
        this.source = source;
    }

    public void setListener(RedPacketListener lis) {
        listener = lis;
    }

    /**
     * Returns the day of the month, 1 to 31, from the default calendar and time zone.
     */
    public static int getDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Whether the reward applies is read from the new-installer flag in preferences.
     */
    public static boolean isRedPacketEnabled() {
        return AppPreferences.getDefaultInstance().isNewInstaller();
    }

    /**
     * Callbacks to the owner: claimed fires after a successful claim, and more fires when the
     * success dialog's button is pressed.
     */
    public interface RedPacketListener {
        void onRedPacketClaimed();

        void onRedPacketMore(String source);
    }

}
