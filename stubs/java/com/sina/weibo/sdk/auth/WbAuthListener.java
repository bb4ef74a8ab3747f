package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Sina Weibo SDK's WbAuthListener, which isn't served: the sign-in callback.
 */
public interface WbAuthListener {

    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
