package com.jalmelio.account.api;

import a.aa;
import a.u;

import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.account.entity.MxAccount;
import com.jalmelio.account.pojo.AccountInfoPOJO;
import com.jalmelio.account.pojo.AllowedProductPOJO;
import com.jalmelio.account.pojo.TokenPOJO;

import d.c.f;
import d.c.l;
import d.c.o;
import d.c.q;
import d.c.t;

import e.b_2;

import java.io.File;

/**
 * Static entry points for the account service. Every call goes through ApiRequest.observableHandle
 * on the one shared UserRemoteApi.
 */
public class AccountApi {

	public static b_2<MxAccount> register(String phone, String pwd, String verifyCode){
		return ApiRequest.observableHandle(userApi().register(phone, pwd, verifyCode));
	}
	public static b_2<MxAccount> login(String acc, String pwd){
		Log.e("ZGP","AccountApi-->login:");
		return ApiRequest.observableHandle(userApi().login(acc, pwd));
	}
	public static b_2<MxAccount> oauth(String token, String type){
		return ApiRequest.observableHandle(userApi().oauth(token, type));
	}
	/**
	 * isPhone picks the phone endpoint. Otherwise content is sent as the email address.
	 */
	public static b_2<Boolean> sendVerifyCode(boolean isPhone, String content, String type){
		if(!isPhone)
			return ApiRequest.observableHandle(userApi().sendEmailVerifyCode(content, type));
		else
			return ApiRequest.observableHandle(userApi().sendPhoneVerifyCode(content, type));
	}
	public static b_2<Boolean> resetPwdByPwd(String oldPwd, String newPwd){
		return ApiRequest.observableHandle(userApi().resetPwdByPwd(oldPwd, newPwd));
	}
	public static b_2<Boolean> resetPwdByPhone(String oldPwd, String newPwd){
		return ApiRequest.observableHandle(userApi().resetPwdByPwd(oldPwd, newPwd));
	}
	public static b_2<Boolean> verifyPassword(String pwd){
		return ApiRequest.observableHandle(userApi().verifyPassword(pwd));
	}
	public static b_2<AccountInfoPOJO> getAccountInfo(){
		return ApiRequest.observableHandle(userApi().getAccountInfo());
	}
	public static b_2<TokenPOJO> updateToken(String mxToken){
		return ApiRequest.observableHandle(userApi().updateToken(mxToken));
	}
	public static b_2<Boolean> bindThridParty(String type, String accessToken){
		return ApiRequest.observableHandle(userApi().bindThridParty(type, accessToken));
	}
	/**
	 * A contact file is attached only when path names an existing file that is not a directory. An
	 * empty path, a missing file or a directory all fall through to a call with a null contact
	 * part.
	 */
	public static b_2<Boolean> updateContact(String path){
		if(!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists() && !file.isDirectory()) {
				// The media type is set here. The part name and file name come from the annotation
				// on updateContact.
				aa contactBody = aa.a(u.a("text/x-markdown;charset=utf-8"), file);
				return ApiRequest.observableHandle(userApi().updateContact(contactBody));
			}
		}
		return ApiRequest.observableHandle(userApi().updateContact(null));
	}
	/**
	 * isPhone picks findPasswordByPhone. Otherwise content is the email for findPasswordByEmail.
	 */
	public static b_2<Boolean> findPassword(boolean isPhone, String content, String pwd, String vcode){
		if(!isPhone)
			return ApiRequest.observableHandle(userApi().findPasswordByEmail(content, pwd, vcode));
		else
			return ApiRequest.observableHandle(userApi().findPasswordByPhone(content, pwd, vcode));
	}
	public static b_2<Boolean> bindingPhone(String phone, String pwd, String vcode){
		return ApiRequest.observableHandle(userApi().bindingPhone(phone, pwd, vcode));
	}
	public static b_2<MxAccount> getProfile(){
		return ApiRequest.observableHandle(userApi().getProfile());
	}
	/**
	 * An avatar is attached only for an existing file that is not a directory. Otherwise the
	 * overload without an avatar part sends only nickname and gender.
	 */
	public static b_2<Boolean> setProfile(String avatarPath, String nickname, int gender){
		if(!TextUtils.isEmpty(avatarPath)) {
			File file = new File(avatarPath);
			if (file.exists() && !file.isDirectory()) {
				aa imageBody = aa.a(u.a("image/jpeg"), file);
				return ApiRequest.observableHandle(userApi().setProfile(imageBody, nickname, gender));
			}
		}
		return ApiRequest.observableHandle(userApi().setProfile(nickname, gender));
	}

	public static b_2<AllowedProductPOJO> getAllowedProduct(){
		return ApiRequest.observableHandle(userApi().getAllowedProduct());
	}

	/**
	 * Endpoint declarations. Every result arrives wrapped in ApiResultEntity.
	 */
	public interface UserRemoteApi {
		@o(a = "/api/token/phonenum")
		b_2<ApiResultEntity<MxAccount>> register(@t(a = "phonenum")String phone, @t(a = "password") String pwd, @t(a = "verify_code") String verifyCode);
		@o(a = "/api/token/account")
		b_2<ApiResultEntity<MxAccount>> login(@t(a = "account_name") String acc, @t(a = "password") String pwd);
		@o(a = "/api/token/oauth")
		b_2<ApiResultEntity<MxAccount>> oauth(@t(a = "access_token") String token, @t(a = "type") String type);
		@o(a = "/api/verifycode/email")
		b_2<ApiResultEntity<Boolean>> sendEmailVerifyCode(@t(a = "email") String acc, @t(a = "type") String type);
		@o(a = "/api/verifycode/phonenum")
		b_2<ApiResultEntity<Boolean>> sendPhoneVerifyCode(@t(a = "phonenum") String acc, @t(a = "type") String type);
		@o(a = "/api/password/info")
		b_2<ApiResultEntity<Boolean>> resetPwdByPwd(@t(a = "old_password") String oldPwd, @t(a = "new_password") String newPwd);
		@o(a = "/api/verifycode/password")
		b_2<ApiResultEntity<Boolean>> verifyPassword(@t(a = "password") String pwd);
		@f(a = "/api/account/info")
		b_2<ApiResultEntity<AccountInfoPOJO>> getAccountInfo();
		@f(a = "/api/token/info")
		b_2<ApiResultEntity<TokenPOJO>> updateToken(@t(a = "token") String mxToken);
		@o(a = "api/account/oauth")
		b_2<ApiResultEntity<Boolean>> bindThridParty(@t(a = "type") String type, @t(a = "access_token") String accessToken);
		@l
		@o(a = "/api/account/contact")
		b_2<ApiResultEntity<Boolean>> updateContact(@q(a = "contact\"; filename=\"contact.txt")aa contact);

		@o(a = "/api/password/email")
		b_2<ApiResultEntity<Boolean>> findPasswordByEmail(@t(a = "email") String acc, @t(a = "password") String pwd, @t(a = "verify_code") String vcode);
		@o(a = "/api/password/phonenum")
		b_2<ApiResultEntity<Boolean>> findPasswordByPhone(@t(a = "phonenum") String phone, @t(a = "password") String pwd, @t(a = "verify_code") String vcode);
		@o(a = "/api/account/phonenum")
		b_2<ApiResultEntity<Boolean>> bindingPhone(@t(a = "phonenum") String phone, @t(a = "password") String pwd, @t(a = "verify_code") String vcode);
		@f(a = "/api/account/profile")
		b_2<ApiResultEntity<MxAccount>> getProfile();
		@l
		@o(a = "/api/account/profile")
		b_2<ApiResultEntity<Boolean>> setProfile(@q(a = "avatar\"; filename=\"image.jpg")aa file, @t(a = "nickname") String nickname, @t(a = "gender") int gender);
		/**
		 * This uses the same path without multipart. It is used when no avatar file is available.
		 */
		@o(a = "/api/account/profile")
		b_2<ApiResultEntity<Boolean>> setProfile( @t(a = "nickname") String nickname, @t(a = "gender") int gender);

		@f(a = "/api/product/icon")
		b_2<ApiResultEntity<AllowedProductPOJO>> getAllowedProduct();
	}

	/**
	 * The holder defers creating the API until userApi() is first called, and class initialisation
	 * makes that happen once. ApiRequest.getInstance() must be usable by then.
	 */
	private static class UserApiSingletonHolder {
		static UserRemoteApi instance = ApiRequest.getInstance().create(UserRemoteApi.class);
	}

	public static UserRemoteApi userApi() {
		return UserApiSingletonHolder.instance;
	}

}
