/*
 * Receives results that the WeChat SDK returns to this activity, turns each one into a WechatInfo
 * record, stores it through AppPreferences and closes the activity. onCreate builds and registers
 * the shared static IWXAPI, then passes the launching intent to it, with this activity as the
 * handler. onResp chooses a login or share outcome from the error code and the response type.
 */
package com.nornedex.infomation.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.nornedex.infomation.api.AppPreferences;
import com.jalmelio.account.oauth.pojo.WechatInfo;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private Context context;
    /**
     * Public and static, so other code can reach the API instance built here; each onCreate
     * replaces it.
     */
    public static IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must run before handleIntent, which dereferences mWxApi.
        initWxApi();
        // The SDK dispatches the intent's request or response to onReq or onResp on this activity.
        mWxApi.handleIntent(getIntent(), this);
    }

    private void initWxApi() {
        mWxApi = WXAPIFactory.createWXAPI(getApplicationContext(),
                "YOUR_WECHAT_APP_ID", false);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        WechatInfo info = new WechatInfo();
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                info.isSuccess = true;
                switch (resp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        SendAuth.Resp temp = (SendAuth.Resp) resp;
                        info.type = "login";
                        info.code = temp.code;
                        AppPreferences.getDefaultInstance().saveWechatInfo(info);
                        finish();
                        // Returning here skips the shared save at the end, so the login record is
                        // stored only once.
                        return;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        info.type = "share";
                        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                        // Unlike a login, this path falls through to the common save and finish
                        // below.
                        sendBroadcast(new Intent("action_wechat_share_success"));
                        break;
                    default:
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                info.isSuccess = false;
                info.errorMsg = "用户取消授权";
                // A response type of 2 is recorded as a share; any other type is recorded as a
                // login.
                if (2 == resp.getType()){
                    info.type = "share";
                    Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
                }else {
                    info.type = "login";
                    Toast.makeText(context, "取消登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case BaseResp.ErrCode.ERR_BAN:
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_COMM:
                info.isSuccess = false;
                info.errorMsg = "授权失败";
                Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                info.isSuccess = false;
                info.errorMsg = "用户拒绝授权";
                Toast.makeText(context, "用户拒绝授权", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // Reached by every path except a successful login; for an unmatched error code the record
        // keeps its WechatInfo defaults.
        AppPreferences.getDefaultInstance().saveWechatInfo(info);
        finish();
    }
}
