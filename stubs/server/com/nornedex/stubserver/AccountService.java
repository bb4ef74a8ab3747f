/*
 * Stands in for the account SDK's server (account.newsapp.example: com.jalmelio.account.api.AccountApi): verify
 * codes it issues and keeps (State.verifyCodes, for tests to read), accounts that register with them, log in with
 * the password they registered, bind phones and third-party accounts, change passwords and profiles, and tokens
 * (sent back as the "token" query parameter) that name the account. Answers {code,message,data}, code 200 on
 * success. Part of the server stand-in, test code only.
 */
package com.nornedex.stubserver;

import com.nornedex.stubserver.State.Account;
import com.nornedex.stubserver.StubServer.Part;
import com.nornedex.stubserver.StubServer.Reply;
import com.nornedex.stubserver.StubServer.Request;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.nornedex.stubserver.StubServer.Json.obj;

/**
 * Keeps no data of its own: every account, verify code and token lives in the shared State, so
 * what one request changes is seen by the next and by anything else holding that State.
 */
class AccountService {

    /**
     * One generator serves both the six-digit codes and the 32-character tokens.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final State s;

    AccountService(State state) {
        this.s = state;
    }

    /**
     * Dispatch runs in two stages. Paths in the first switch work without signing in. Every other
     * path needs a "token" parameter that resolves to an account, so moving a case from the first
     * switch to the second makes that call require a sign-in.
     */
    Reply handle(Request r) {
        switch (r.path) {
            case "api/verifycode/phonenum": return sendCode(r.p("phonenum"), r.p("type"), true);
            case "api/verifycode/email": return sendCode(r.p("email"), r.p("type"), false);
            case "api/token/phonenum": return register(r);
            case "api/token/account": return login(r);
            case "api/token/oauth": return oauthLogin(r);
            case "api/token/info": return refreshToken(r);
            case "api/password/phonenum": return findPassword(r, r.p("phonenum"));
            case "api/password/email": return findPassword(r, r.p("email"));
            case "api/product/icon": return products();
            default:
                break;
        }
        // With no account found, the path prefix picks the answer. For example, "api/account/xyz"
        // without a token gets 401 and a prompt to log in; with a good token it reaches the
        // default case and gets 404.
        Account a = s.accountByToken(r.p("token"));
        if (a == null) {
            return known(r.path) ? Reply.error(401, "请先登录") : Reply.json(404, obj("code", 404, "message", "no such api: " + r.path));
        }
        switch (r.path) {
            case "api/password/info": return changePassword(r, a);
            case "api/verifycode/password": return checkPassword(r, a);
            // has_password is false while the password is empty. login, checkPassword,
            // changePassword and bindPhone treat an empty password the same way: as no password
            // set.
            case "api/account/info": return Reply.ok(obj("has_password", !a.password.isEmpty(), "phonenum", a.phone,
                    "email", a.email, "qq", a.oauth.get("qq"), "wechat", a.oauth.get("wechat"), "weibo", a.oauth.get("weibo"),
                    "xiaomi", a.oauth.get("xiaomi")));
            case "api/account/oauth": return bindOauth(r, a);
            case "api/account/phonenum": return bindPhone(r, a);
            case "api/account/contact": return contact(r, a);
            // One path serves both directions: GET reads the profile back with the caller's own
            // token, and any other method writes it.
            case "api/account/profile": return "GET".equals(r.method) ? Reply.ok(mxAccount(a, r.p("token"))) : setProfile(r, a);
            default: return Reply.json(404, obj("code", 404, "message", "no such api: " + r.path));
        }
    }

    private static boolean known(String path) {
        return path.startsWith("api/password/") || path.startsWith("api/verifycode/") || path.startsWith("api/account/");
    }

    /** Issues a 6-digit code for a phone (or e-mail) and scene: register, bind, reset_password, other. */
    private Reply sendCode(String target, String scene, boolean phone) {
        // A phone must be 11 digits starting with 1: "13800000000" passes and "23800000000" fails.
        // An e-mail needs one @ with a dot somewhere after it.
        if (phone ? !target.matches("1\\d{10}") : !target.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.error(400, phone ? "手机号格式不正确" : "邮箱格式不正确");
        }
        // owner is the account already holding target. "register" and "bind" need no owner, and
        // "reset_password" needs one. "other" and any unlisted scene skip these checks.
        Account owner = s.accountByName(target);
        if ("register".equals(scene) && owner != null) {
            return Reply.error(400, phone ? "该手机号已注册" : "该邮箱已注册");
        }
        if ("reset_password".equals(scene) && owner == null) {
            return Reply.error(400, phone ? "该手机号未注册" : "该邮箱未注册");
        }
        if ("bind".equals(scene) && owner != null) {
            return Reply.error(400, "该手机号已绑定其他账号");
        }
        // %06d zero-pads, so 4217 becomes "004217". put replaces any earlier code for the same
        // target, so only the latest code works. The code is kept per target, not per scene, so
        // whichever endpoint presents it first can use it.
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        s.verifyCodes.put(target, code);
        return Reply.ok(true);
    }

    /** True, and the code used up, when code is the last one issued for target. */
    private boolean useCode(String target, String code) {
        // A wrong code leaves the stored one in place for another try. Only a match removes it, so
        // each code works once.
        if (code.isEmpty() || !code.equals(s.verifyCodes.get(target))) {
            return false;
        }
        s.verifyCodes.remove(target);
        return true;
    }

    /**
     * The code is checked last, after the duplicate and length checks. A request that fails on its
     * password therefore does not use up the code. findPassword and bindPhone keep the same order.
     */
    private Reply register(Request r) {
        String phone = r.p("phonenum");
        if (s.accountByName(phone) != null) {
            return Reply.error(400, "该手机号已注册");
        }
        if (r.p("password").length() < 6) {
            return Reply.error(400, "密码至少6位");
        }
        if (!useCode(phone, r.p("verify_code"))) {
            return Reply.error(400, "验证码错误");
        }
        Account a = newAccount();
        a.phone = phone;
        a.password = r.p("password");
        return Reply.ok(mxAccount(a, issueToken(s, a)));
    }

    private Reply login(Request r) {
        // account_name is looked up the same way sendCode finds an owner. An account with an empty
        // password can never log in here, even when the request sends an empty password.
        Account a = s.accountByName(r.p("account_name"));
        if (a == null) {
            return Reply.error(400, "账号不存在");
        }
        if (a.password.isEmpty() || !a.password.equals(r.p("password"))) {
            return Reply.error(400, "密码错误");
        }
        return Reply.ok(mxAccount(a, issueToken(s, a)));
    }

    /** Signs in with a third party's token (type qq / wechat / weibo / xiaomi); a new one makes a new account. */
    private Reply oauthLogin(Request r) {
        String type = r.p("type");
        String token = r.p("access_token");
        if (type.isEmpty() || token.isEmpty()) {
            return Reply.error(400, "授权失败");
        }
        // The first account holding this exact type and token wins. With no match, the new account
        // carries only that binding, with no phone and no password.
        for (Account a : s.accounts) {
            if (token.equals(a.oauth.get(type))) {
                return Reply.ok(mxAccount(a, issueToken(s, a)));
            }
        }
        Account a = newAccount();
        a.oauth.put(type, token);
        return Reply.ok(mxAccount(a, issueToken(s, a)));
    }

    /** A fresh token for the account of the given one (the old one stays good). */
    private Reply refreshToken(Request r) {
        // The old token stays in s.tokens, so both the old and the new token name the account
        // afterwards.
        Account a = s.accountByToken(r.p("token"));
        if (a == null) {
            return Reply.error(401, "登录已失效，请重新登录");
        }
        return Reply.ok(obj("token", issueToken(s, a)));
    }

    private Reply findPassword(Request r, String target) {
        Account a = s.accountByName(target);
        if (a == null) {
            return Reply.error(400, "账号不存在");
        }
        if (r.p("password").length() < 6) {
            return Reply.error(400, "密码至少6位");
        }
        if (!useCode(target, r.p("verify_code"))) {
            return Reply.error(400, "验证码错误");
        }
        a.password = r.p("password");
        return Reply.ok(true);
    }

    private Reply changePassword(Request r, Account a) {
        // The old password is checked only when the account has one. This lets an account created
        // through a third-party sign-in set its first password with no old_password.
        if (!a.password.isEmpty() && !a.password.equals(r.p("old_password"))) {
            return Reply.error(400, "原密码错误");
        }
        if (r.p("new_password").length() < 6) {
            return Reply.error(400, "密码至少6位");
        }
        a.password = r.p("new_password");
        return Reply.ok(true);
    }

    private Reply checkPassword(Request r, Account a) {
        if (a.password.isEmpty() || !a.password.equals(r.p("password"))) {
            return Reply.error(400, "密码错误");
        }
        return Reply.ok(true);
    }

    /** Binds (or, with an empty access_token, unbinds) a third-party account. */
    private Reply bindOauth(Request r, Account a) {
        String type = r.p("type");
        String token = r.p("access_token");
        if (type.isEmpty()) {
            return Reply.error(400, "缺少绑定类型");
        }
        // Unbinding answers success even when nothing of that type was bound.
        if (token.isEmpty()) {
            a.oauth.remove(type);
            return Reply.ok(true);
        }
        for (Account other : s.accounts) {
            // The account itself is skipped, so binding the same token to it again succeeds.
            if (other != a && token.equals(other.oauth.get(type))) {
                return Reply.error(400, "该账号已绑定其他账号");
            }
        }
        a.oauth.put(type, token);
        return Reply.ok(true);
    }

    /** Binds or changes the phone, with a code issued for it; sets the password when the account has none. */
    private Reply bindPhone(Request r, Account a) {
        String phone = r.p("phonenum");
        Account owner = s.accountByName(phone);
        // Re-binding the account's own phone is allowed. The password is checked only when one is
        // set and the request sends a "password" field. An account without a password must supply
        // a new one of at least six characters; it is stored after the code is used.
        if (owner != null && owner != a) {
            return Reply.error(400, "该手机号已绑定其他账号");
        }
        if (!a.password.isEmpty() && r.has("password") && !a.password.equals(r.p("password"))) {
            return Reply.error(400, "密码错误");
        }
        if (a.password.isEmpty() && r.p("password").length() < 6) {
            return Reply.error(400, "密码至少6位");
        }
        if (!useCode(phone, r.p("verify_code"))) {
            return Reply.error(400, "验证码错误");
        }
        a.phone = phone;
        if (a.password.isEmpty()) {
            a.password = r.p("password");
        }
        return Reply.ok(true);
    }

    private Reply contact(Request r, Account a) {
        Part part = r.parts.get("contact");
        // The contact comes from a multipart part decoded as UTF-8. A request without that part
        // clears the stored contact.
        a.contact = part == null ? "" : new String(part.data, StubServer.UTF8);
        return Reply.ok(true);
    }

    private Reply setProfile(Request r, Account a) {
        if (r.has("nickname")) {
            a.nickname = r.p("nickname");
        }
        if (r.has("gender")) {
            // The current gender is the fallback that pInt gets, so an unreadable value should
            // keep it.
            a.gender = r.pInt("gender", a.gender);
        }
        Part avatar = r.parts.get("avatar");
        if (avatar != null && avatar.data.length > 0) {
            // The avatar bytes go to FileHost and only the URL it returns is saved. An empty part
            // leaves the old avatar in place.
            a.avatar = FileHost.store(s, avatar.data, "avatar").url;
        }
        return Reply.ok(true);
    }

    private Reply products() {
        List<Object> list = new ArrayList<>();
        for (State.Link p : s.products) {
            list.add(obj("name", p.name, "url", p.img));
        }
        return Reply.ok(obj("list", list));
    }

    private Account newAccount() {
        // The new id is the largest existing id, or 20000 if that is larger, plus one. The first
        // account gets 20001; with accounts 20001 and 20005, the next gets 20006.
        int id = 20000;
        for (Account a : s.accounts) {
            id = Math.max(id, a.accountId);
        }
        Account a = new Account();
        a.accountId = id + 1;
        s.accounts.add(a);
        return a;
    }

    /** entity.MxAccount as the SDK decodes it, plus the profile fields getProfile shows. */
    private static Map<String, Object> mxAccount(Account a, String token) {
        return obj("token", token, "account_id", a.accountId, "has_phonenum", !a.phone.isEmpty(), "phone", a.phone,
                "nickname", a.nickname, "gender", a.gender, "avatar", a.avatar);
    }

    static String issueToken(State s, Account a) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte into 0..255, so each byte prints as exactly
            // two hex digits (-1 gives "ff"). Sixteen bytes give a 32-character token, mapped to
            // the account id in s.tokens.
            token.append(String.format("%02x", b & 0xff));
        }
        s.tokens.put(token.toString(), a.accountId);
        return token.toString();
    }
}
