/*
 * Receives results that the WeChat SDK sends back to the app. onCreate creates the API object and
 * passes it the launching intent, and the SDK then calls onReq or onResp on this activity. Login
 * responses go to WechatAuthHandler.a. Share responses show a toast and, on success, also send a
 * broadcast; the activity then closes itself.
 */
package com.nornedex.infomation.user.platform.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信SDK的回调
 */
public class WechatCallbackActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * 微信API
	 */
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 注册WX API
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp result) {
		if (result instanceof SendAuth.Resp) {
			// Unlike the other two branches, this one does not call finish.
			WechatAuthHandler.a(this, (SendAuth.Resp) result);
		} else if (result instanceof SendMessageToWX.Resp) {
			switch (result.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					// Only ERR_OK sends this action, so a receiver learns only of successful
					// shares; every other error code just shows the failure toast.
					intent.setAction("action_wx_share_success");
					sendBroadcast(intent);
					break;
				default:
					Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
					break;
			}
			finish();
		} else {
			finish();
		}
	}
}
