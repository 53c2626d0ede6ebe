// Stand-in for the game's server: sign-up, sign-in, SMS codes, passwords, and the WeChat token exchange.
package com.lorvelix.server;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Accounts are mobile + password, or a WeChat openid. The WeChat code the SDK stand-in hands the app is
 * "wx-code-" + a name; the name fixes the WeChat user, so the same name signs in as the same user.
 */
public class AccountHandler {
    void register(Dispatcher d) {
        d.add("GET", "api/members/reg/authcode", this::authCode);
        d.add("POST", "api/members/reg/step2", this::registerUser);
        // the inviter's link (UserHandler's invite url): its page signs up {mobile, vercode, pwd, nickname} there
        d.add("GET", "web/happy/app/invite", this::invitePage);
        d.add("POST", "web/happy/app/invite", this::registerUser);
        d.add("POST", "api/members/login/login", this::login);
        d.add("POST", "api/members/login/thirdlogin", this::thirdLogin);
        d.add("POST", "api/members/resetpwd/step1", this::resetPassword);
        d.add("POST", "api/members/user/bindmobile", this::bindMobile);
        d.add("POST", "api/members/user/changepwd", this::changePassword);
        d.add("GET", "sns/oauth2/access_token", this::wechatToken);
        d.add("GET", "sns/oauth2/refresh_token", this::wechatRefresh);
    }

    private Object authCode(Exchange ex) {
        String mobile = ex.param("mobile");
        if (mobile == null || mobile.isEmpty()) {
            return Exchange.error(40001, "mobile missing");
        }
        ex.state.newSmsCode(mobile);
        return Exchange.ok();
    }

    /** Checks and uses up the SMS code sent to mobile. */
    private static boolean codeMatches(Exchange ex, String mobile) {
        String code = ex.param("vercode");
        if (code != null && code.equals(ex.state.smsCodes.get(mobile))) {
            ex.state.smsCodes.remove(mobile);
            return true;
        }
        return false;
    }

    private Object registerUser(Exchange ex) {
        String mobile = ex.param("mobile");
        if (ex.state.accounts.containsKey(mobile)) {
            return Exchange.error(40103, "mobile registered");
        }
        if (!codeMatches(ex, mobile)) {
            return Exchange.error(40101, "wrong code");
        }
        JsonObject user = ex.state.newUser(ex.param("nickname") != null ? ex.param("nickname") : "");
        ex.state.accounts.put(mobile, new String[]{user.get("jid").getAsString(), ex.param("pwd")});
        if (ex.state.user(ex.param("inviter")) != null) {
            ServerState.setOf(ex.state.invitees, ex.param("inviter")).add(user.get("jid").getAsString());
        }
        return loginResult(ex.state, user.get("jid").getAsString());
    }

    /** The sign-up form a friend sees on opening the link; it posts to the link itself, inviter and all. */
    private Object invitePage(Exchange ex) throws Exception {
        String html = "<html><body><h1>" + GameDataHandler.GAME_NAME + "</h1>"
                + "<form action=\"/api/members/reg/authcode\">手机 <input name=\"mobile\" value=\"0086\"> <button>获取验证码</button></form>"
                + "<form method=\"post\">手机 <input name=\"mobile\" value=\"0086\"> 验证码 <input name=\"vercode\">"
                + " 密码 <input name=\"pwd\" type=\"password\"> 昵称 <input name=\"nickname\"> <button>注册</button></form></body></html>";
        ex.send(200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
        return null;
    }

    private Object login(Exchange ex) {
        String[] account = ex.state.accounts.get(ex.param("mobile"));
        if (account == null) {
            return Exchange.error(40402, "no such user");
        }
        if (!account[1].equals(ex.param("pwd"))) {
            return Exchange.error(40102, "wrong password");
        }
        return loginResult(ex.state, account[0]);
    }

    private Object thirdLogin(Exchange ex) throws IOException {
        String openId = ex.state.wechatTokens.get(ex.param("access_token"));
        if (openId == null || !openId.equals(ex.param("openid"))) {
            return Exchange.error(40101, "invalid token");
        }
        String jid = ex.state.wechatUsers.get(openId);
        if (jid == null) {
            // A signed-in caller authorizes WeChat for its own account; otherwise a new account with the
            // WeChat user's profile: a nickname and gender, and a picture served as the WeChat avatar.
            String name = openId.substring("wx-".length());
            if (ex.state.user(ex.jid) != null) {
                jid = ex.jid;
            } else {
                JsonObject user = ex.state.newUser("微信用户" + name.substring(0, Math.min(4, name.length())));
                user.addProperty("gender", (name.hashCode() & 1) == 0 ? "m" : "f");
                jid = user.get("jid").getAsString();
            }
            ex.state.files.put("wechat/" + openId, solidImage(name.hashCode()));
            ex.state.wechatUsers.put(openId, jid);
        }
        return loginResult(ex.state, jid);
    }

    /** A 64-pixel square PNG of one colour. */
    private static byte[] solidImage(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private Object resetPassword(Exchange ex) {
        String mobile = ex.param("mobile");
        String[] account = ex.state.accounts.get(mobile);
        if (account == null) {
            return Exchange.error(40402, "no such user");
        }
        if (!codeMatches(ex, mobile)) {
            return Exchange.error(40101, "wrong code");
        }
        account[1] = ex.param("pwd");
        return Exchange.ok();
    }

    private Object bindMobile(Exchange ex) {
        String mobile = ex.param("mobile");
        if (ex.state.user(ex.jid) == null) {
            return Exchange.error(40402, "no such user");
        }
        if (ex.state.accounts.containsKey(mobile)) {
            return Exchange.error(40103, "mobile registered");
        }
        if (!codeMatches(ex, mobile)) {
            return Exchange.error(40101, "wrong code");
        }
        ex.state.accounts.put(mobile, new String[]{ex.jid, ex.param("pwd")});
        return loginResult(ex.state, ex.jid);
    }

    private Object changePassword(Exchange ex) {
        for (String[] account : ex.state.accounts.values()) {
            if (account[0].equals(ex.jid)) {
                if (!account[1].equals(ex.param("old_pwd"))) {
                    return Exchange.error(40102, "wrong password");
                }
                account[1] = ex.param("new_pwd");
                return loginResult(ex.state, ex.jid);
            }
        }
        return Exchange.error(40402, "no such user");
    }

    /** LoginResult: login (account, with its level and degree), account (profile), notify_setting. */
    static JsonObject loginResult(ServerState state, String jid) {
        JsonObject login = new JsonObject();
        login.addProperty("jid", jid);
        for (String key : new String[]{"level", "degree"}) {
            if (state.user(jid) != null && state.user(jid).has(key)) {
                login.add(key, state.user(jid).get(key));
            }
        }
        for (java.util.Map.Entry<String, String[]> account : state.accounts.entrySet()) {
            if (account.getValue()[0].equals(jid)) {
                login.addProperty("mobile", account.getKey());
                login.addProperty("pwd", account.getValue()[1]);
            }
        }
        for (java.util.Map.Entry<String, String> wechat : state.wechatUsers.entrySet()) {
            if (wechat.getValue().equals(jid)) {
                login.addProperty("third_uuid", wechat.getKey());
                login.addProperty("third_avatar", state.serverUrl + "/img/wechat/" + wechat.getKey());
            }
        }
        return Exchange.ok("login", login, "account", state.user(jid), "notify_setting", new JsonObject(),
                "game_growth_level_list", levels(), "rank_growth_level_list", ranks());
    }

    /** Growth score per level: level n spans [50n(n-1), 50n(n+1)-1], up to level 30. */
    private static JsonObject levels() {
        JsonObject levels = new JsonObject();
        for (int n = 1; n <= 30; n++) {
            JsonObject range = new JsonObject();
            range.addProperty("min", 50 * n * (n - 1));
            range.addProperty("max", 50 * n * (n + 1) - 1);
            levels.add(String.valueOf(n), range);
        }
        return levels;
    }

    /** Ranked score per rank 0-5, five stars of 100 points each. */
    private static com.google.gson.JsonArray ranks() {
        com.google.gson.JsonArray ranks = new com.google.gson.JsonArray();
        for (int rank = 0; rank <= 5; rank++) {
            com.google.gson.JsonArray stars = new com.google.gson.JsonArray();
            for (int star = 0; star < 5; star++) {
                JsonObject range = new JsonObject();
                range.addProperty("min", (rank * 5 + star) * 100);
                range.addProperty("max", (rank * 5 + star) * 100 + 99);
                stars.add(range);
            }
            ranks.add(stars);
        }
        return ranks;
    }

    private Object wechatToken(Exchange ex) {
        String code = ex.param("code");
        // Any code that starts with "wx-code-" is accepted, as often as it is sent, and appid,
        // secret and grant_type are never read; WeChat checks the app's credentials and takes each
        // code only once, for a short time after it is issued.
        if (code == null || !code.startsWith("wx-code-")) {
            JsonObject error = new JsonObject();
            error.addProperty("errcode", 40029);
            error.addProperty("errmsg", "invalid code");
            return error;
        }
        return issueToken(ex.state, "wx-" + code.substring("wx-code-".length()));
    }

    private Object wechatRefresh(Exchange ex) {
        // Access and refresh tokens share one map, so an access token is also accepted here as a
        // refresh token, which WeChat rejects; appid and grant_type are not read either.
        String openId = ex.state.wechatTokens.get(ex.param("refresh_token"));
        if (openId == null) {
            JsonObject error = new JsonObject();
            error.addProperty("errcode", 40030);
            error.addProperty("errmsg", "invalid refresh_token");
            return error;
        }
        return issueToken(ex.state, openId);
    }

    /**
     * Tokens are never removed from wechatTokens, so they keep working long past the 7200 seconds
     * reported in expires_in, unlike WeChat, where an access token stops working once that time
     * has passed.
     */
    private static JsonObject issueToken(ServerState state, String openId) {
        String access = "wx-at-" + state.nextId();
        String refresh = "wx-rt-" + state.nextId();
        state.wechatTokens.put(access, openId);
        state.wechatTokens.put(refresh, openId);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", access);
        token.addProperty("expires_in", 7200);
        token.addProperty("refresh_token", refresh);
        token.addProperty("openid", openId);
        token.addProperty("scope", "snsapi_userinfo");
        token.addProperty("unionid", "union-" + openId);
        return token;
    }
}
