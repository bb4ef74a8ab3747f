package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Sina Weibo SDK's Oauth2AccessToken, which isn't served: the token a sign-in
 * gives. The stand-in sign-in never succeeds, so it never makes one itself.
 */
public class Oauth2AccessToken {

    private final String token;
    final String expiresIn;

    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
        this.expiresIn = expiresIn;
    }

    public String getToken() {
        return token;
    }
}
