/*
 * Receives either a reward request's Integer result or its error code and message.
 */
package com.nornedex.infomation.user.gold;

public interface ReadCallback {

	void onSuccess(boolean success, int message);

	void onFailure(int code, String message);

}
