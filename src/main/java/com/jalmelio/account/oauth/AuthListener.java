/*
 * Callback for third-party auth and share outcomes, with success, failure and cancel cases.
 */
package com.jalmelio.account.oauth;

import com.jalmelio.account.oauth.pojo.AuthPOJO;

public interface AuthListener {
    void onSuccess(AuthPOJO jsonData);
    void onFail(AuthPOJO error);
    void onCancel();
}
