/*
 * Exposes the server's account calls as static methods that return RxJava Observables. Each method
 * builds a call on one Retrofit proxy of UserRemoteApi and passes it to
 * ApiRequest.observableHandle, which turns the envelope Observable into one of the bare result
 * type. The proxy is created lazily by a holder class the first time userApi runs. Parameters
 * travel as query parameters, and the contact and avatar uploads are multipart.
 */
package com.jalmelio.account.api;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.account.entity.MxAccount;
import com.jalmelio.account.pojo.AccountInfoPOJO;
import com.jalmelio.account.pojo.AllowedProductPOJO;
import com.jalmelio.account.pojo.TokenPOJO;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

import java.io.File;

public class AccountApi {

	public static Observable<MxAccount> register(String phone, String pwd, String verifyCode){
		return ApiRequest.observableHandle(userApi().register(phone, pwd, verifyCode));
	}
	public static Observable<MxAccount> login(String acc, String pwd){
		Log.e("ZGP","AccountApi-->login:");
		return ApiRequest.observableHandle(userApi().login(acc, pwd));
	}
	public static Observable<MxAccount> oauth(String token, String type){
		return ApiRequest.observableHandle(userApi().oauth(token, type));
	}
	/**
	 * isPhone picks the channel: false sends the code to the email address in content, true to the
	 * phone number, and type is passed through unchanged.
	 */
	public static Observable<Boolean> sendVerifyCode(boolean isPhone, String content, String type){
		if(!isPhone)
			return ApiRequest.observableHandle(userApi().sendEmailVerifyCode(content, type));
		else
			return ApiRequest.observableHandle(userApi().sendPhoneVerifyCode(content, type));
	}
	public static Observable<Boolean> resetPwdByPwd(String oldPwd, String newPwd){
		return ApiRequest.observableHandle(userApi().resetPwdByPwd(oldPwd, newPwd));
	}
	public static Observable<Boolean> resetPwdByPhone(String oldPwd, String newPwd){
		return ApiRequest.observableHandle(userApi().resetPwdByPwd(oldPwd, newPwd));
	}
	public static Observable<Boolean> verifyPassword(String pwd){
		return ApiRequest.observableHandle(userApi().verifyPassword(pwd));
	}
	public static Observable<AccountInfoPOJO> getAccountInfo(){
		return ApiRequest.observableHandle(userApi().getAccountInfo());
	}
	/**
	 * The token goes out as the token query parameter. When AccountUtils holds a non-empty token,
	 * ApiInterceptor sets the same parameter with setQueryParameter, which replaces the value
	 * given here.
	 */
	public static Observable<TokenPOJO> updateToken(String mxToken){
		return ApiRequest.observableHandle(userApi().updateToken(mxToken));
	}
	public static Observable<Boolean> bindThridParty(String type, String accessToken){
		return ApiRequest.observableHandle(userApi().bindThridParty(type, accessToken));
	}
	/**
	 * A contact file is attached only when path names an existing file that is not a directory. An
	 * empty path, a missing file or a directory all fall through to a call with an empty contact
	 * part.
	 */
	public static Observable<Boolean> updateContact(String path){
		if(!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists() && !file.isDirectory()) {
				// The markdown media type labels the part, and the filename contact.txt comes from
				// the @Part name in UserRemoteApi.
				RequestBody contactBody = RequestBody.create(MediaType.parse("text/x-markdown;charset=utf-8"), file);
				return ApiRequest.observableHandle(userApi().updateContact(contactBody));
			}
		}
		return ApiRequest.observableHandle(userApi().updateContact(RequestBody.create(MediaType.parse("text/x-markdown;charset=utf-8"), "")));
	}
	/**
	 * Uses the same channel switch as sendVerifyCode: content is the email address or phone
	 * number, pwd fills the password parameter and vcode the verify_code parameter.
	 */
	public static Observable<Boolean> findPassword(boolean isPhone, String content, String pwd, String vcode){
		if(!isPhone)
			return ApiRequest.observableHandle(userApi().findPasswordByEmail(content, pwd, vcode));
		else
			return ApiRequest.observableHandle(userApi().findPasswordByPhone(content, pwd, vcode));
	}
	public static Observable<Boolean> bindingPhone(String phone, String pwd, String vcode){
		return ApiRequest.observableHandle(userApi().bindingPhone(phone, pwd, vcode));
	}
	public static Observable<MxAccount> getProfile(){
		return ApiRequest.observableHandle(userApi().getProfile());
	}
	/**
	 * The avatar is uploaded only when avatarPath names an existing file that is not a directory;
	 * otherwise the non-multipart overload sends nickname and gender alone. The file is labelled
	 * image/jpeg whatever its real format.
	 */
	public static Observable<Boolean> setProfile(String avatarPath, String nickname, int gender){
		if(!TextUtils.isEmpty(avatarPath)) {
			File file = new File(avatarPath);
			if (file.exists() && !file.isDirectory()) {
				RequestBody imageBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
				return ApiRequest.observableHandle(userApi().setProfile(imageBody, nickname, gender));
			}
		}
		return ApiRequest.observableHandle(userApi().setProfile(nickname, gender));
	}

	public static Observable<AllowedProductPOJO> getAllowedProduct(){
		return ApiRequest.observableHandle(userApi().getAllowedProduct());
	}

	/**
	 * Retrofit interface: paths with a leading slash resolve from the host root, which ignores any
	 * path in the base URL.
	 */
	public interface UserRemoteApi {
		@POST("/api/token/phonenum")
		Observable<ApiResultEntity<MxAccount>> register(@Query("phonenum")String phone, @Query("password") String pwd, @Query("verify_code") String verifyCode);
		@POST("/api/token/account")
		Observable<ApiResultEntity<MxAccount>> login(@Query("account_name") String acc, @Query("password") String pwd);
		@POST("/api/token/oauth")
		Observable<ApiResultEntity<MxAccount>> oauth(@Query("access_token") String token, @Query("type") String type);
		@POST("/api/verifycode/email")
		Observable<ApiResultEntity<Boolean>> sendEmailVerifyCode(@Query("email") String acc, @Query("type") String type);
		@POST("/api/verifycode/phonenum")
		Observable<ApiResultEntity<Boolean>> sendPhoneVerifyCode(@Query("phonenum") String acc, @Query("type") String type);
		@POST("/api/password/info")
		Observable<ApiResultEntity<Boolean>> resetPwdByPwd(@Query("old_password") String oldPwd, @Query("new_password") String newPwd);
		@POST("/api/verifycode/password")
		Observable<ApiResultEntity<Boolean>> verifyPassword(@Query("password") String pwd);
		@GET("/api/account/info")
		Observable<ApiResultEntity<AccountInfoPOJO>> getAccountInfo();
		@GET("/api/token/info")
		Observable<ApiResultEntity<TokenPOJO>> updateToken(@Query("token") String mxToken);
		/**
		 * Without a leading slash, this path resolves relative to the base URL's path, unlike the
		 * other endpoints.
		 */
		@POST("api/account/oauth")
		Observable<ApiResultEntity<Boolean>> bindThridParty(@Query("type") String type, @Query("access_token") String accessToken);
		/**
		 * The part name embeds a filename directive, so the part's Content-Disposition carries
		 * name contact with filename contact.txt.
		 */
		@Multipart
		@POST("/api/account/contact")
		Observable<ApiResultEntity<Boolean>> updateContact(@Part("contact\"; filename=\"contact.txt")RequestBody contact);

		@POST("/api/password/email")
		Observable<ApiResultEntity<Boolean>> findPasswordByEmail(@Query("email") String acc, @Query("password") String pwd, @Query("verify_code") String vcode);
		@POST("/api/password/phonenum")
		Observable<ApiResultEntity<Boolean>> findPasswordByPhone(@Query("phonenum") String phone, @Query("password") String pwd, @Query("verify_code") String vcode);
		@POST("/api/account/phonenum")
		Observable<ApiResultEntity<Boolean>> bindingPhone(@Query("phonenum") String phone, @Query("password") String pwd, @Query("verify_code") String vcode);
		@GET("/api/account/profile")
		Observable<ApiResultEntity<MxAccount>> getProfile();
		@Multipart
		@POST("/api/account/profile")
		Observable<ApiResultEntity<Boolean>> setProfile(@Part("avatar\"; filename=\"image.jpg")RequestBody file, @Query("nickname") String nickname, @Query("gender") int gender);
		/**
		 * This overload has no avatar part and is used when no file is attached.
		 */
		@POST("/api/account/profile")
		Observable<ApiResultEntity<Boolean>> setProfile( @Query("nickname") String nickname, @Query("gender") int gender);

		@GET("/api/product/icon")
		Observable<ApiResultEntity<AllowedProductPOJO>> getAllowedProduct();
	}

	/**
	 * Holder idiom: the JVM initializes this class on the first read of instance, so the proxy is
	 * built once, lazily, without explicit locking.
	 */
	private static class UserApiSingletonHolder {
		static UserRemoteApi instance = ApiRequest.getInstance().create(UserRemoteApi.class);
	}

	public static UserRemoteApi userApi() {
		return UserApiSingletonHolder.instance;
	}

}
