/*
 * Carries login state changes inside the app: sendAuthState packs the login flag and the auth JSON
 * into an intent limited to this package, and onReceive turns it back into a UserAuthInfo for its
 * listener, which AuthManager registers itself as.
 */
package com.nornedex.infomation.user.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornedex.infomation.user.entity.UserAuthInfo;

public class MxAuthStateReceiver extends BroadcastReceiver {

    private AuthStateListener listener;

    public interface  AuthStateListener {
        void onAuthStateChanged(UserAuthInfo authInfo);
    }

    private static final String AUTH_STATE_BROADCAST = "com.nornedex.mxauth.state.broadcast";

    /**
     * The auth JSON is attached only for a login with non-null auth; a logout carries just isLogin
     * set to false.
     */
    public static void sendAuthState(Context context, Boolean isLogin, UserAuthInfo auth) {
        Intent intent = new Intent(AUTH_STATE_BROADCAST);
        intent.setPackage(context.getPackageName());
        intent.putExtra("isLogin", isLogin);
        if (isLogin && auth != null) {
            intent.putExtra("authStr", auth.toString());
        }
        context.sendBroadcast(intent);
    }

    public MxAuthStateReceiver(AuthStateListener called) {
        this.listener = called;
    }

    /**
     * Ignores other actions and does nothing when there is no listener.
     */
    @Override public void onReceive(Context context, Intent intent) {
        if (AUTH_STATE_BROADCAST.equals(intent.getAction())) {
            if (listener != null) {
                UserAuthInfo authInfo = null;
                boolean isLogin = intent.getBooleanExtra("isLogin", false);
                // A login broadcast without authStr parses as empty input and so also delivers a
                // logged-out UserAuthInfo; a logout always delivers a new empty one, never null.
                if (isLogin) {
                    authInfo = UserAuthInfo.fromJson(intent.getStringExtra("authStr"));
                } else {
                    authInfo = new UserAuthInfo();
                }
                listener.onAuthStateChanged(authInfo);
            }
        }
    }

}
