/*
 * Stand-in platform server (see PlatformServer): the login paths. Passwords are kept as the SDK
 * sends them (URL-safe Base64 of the text, the SDK's StringCodec); the recovery pages send the new
 * password as typed, and it is kept in that same form. login/smsCode makes a 6-digit code for the
 * phone (what the phone would receive: sms) and answers the token the next step must carry: a new
 * one for login, the session's own for binding. login/third finds or makes the account of a QQ (1)
 * or Weibo (2) openid. account/realName records a real-name check; account/identityInfo (signed)
 * answers it.
 */
package platform;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LoginRoutes {

    /** The state made by the last register; the server's reset makes a new one. */
    public static volatile LoginRoutes state;

    /** The last SMS code sent, by phone. */
    public final Map<String, String> sms = new ConcurrentHashMap<>();
    /** The token the code's next step must carry, by phone. */
    private final Map<String, String> smsTokens = new ConcurrentHashMap<>();
    /** The last code mailed by passwd/mbEmailCode, by user name (what the mailbox would receive). */
    public final Map<String, String> mailCodes = new ConcurrentHashMap<>();
    /** The account of each third-party openid, key "type:openid". */
    private final Map<String, String> thirdParty = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    static void register(final PlatformServer server) {
        final LoginRoutes s = new LoginRoutes();
        state = s;
        server.route("login/account", request -> {
            PlatformServer.Account account = server.accounts.get(request.require("un"));
            if (account == null || !account.password.equals(request.require("pw"))) {
                throw new PlatformServer.Fail(1001, "账号或密码错误");
            }
            return PlatformServer.loginData(server.newSession(account));
        });
        server.route("login/register", request -> {
            String username = request.require("un");
            if (username.length() < 5 || username.length() > 12 || username.matches("1\\d{10}")) {
                throw new PlatformServer.Fail(1002, "用户名需为5-12位且不能是手机号");
            }
            checkPassword(decode(request.require("pw")));
            if (server.accounts.containsKey(username)) {
                throw new PlatformServer.Fail(1003, "用户名已被注册");
            }
            return PlatformServer.loginData(server.newSession(server.addAccount(username, request.get("pw"))));
        });
        server.route("login/randomAccount", request -> {
            String username;
            do {
                username = "ch" + (10000000 + s.random.nextInt(90000000));
            } while (server.accounts.containsKey(username));
            return PlatformServer.map("username", username);
        });
        server.route("login/smsCode", request -> {
            String phone = request.require("mb");
            if (!phone.matches("1\\d{10}")) {
                throw new PlatformServer.Fail(1004, "手机号码格式错误");
            }
            String token = "2".equals(request.get("st")) ? server.bySession(request).token
                    : UUID.randomUUID().toString().replace("-", "");
            s.sms.put(phone, String.format("%06d", s.random.nextInt(1000000)));
            s.smsTokens.put(phone, token);
            return PlatformServer.map("token", token);
        });
        server.route("login/sms", request -> {
            String phone = request.require("un");
            s.checkSms(phone, request.require("ac"), request.get("tk"));
            PlatformServer.Account account = null;
            for (PlatformServer.Account a : server.accounts.values()) {
                if (phone.equals(a.phone)) {
                    account = a;
                }
            }
            if (account == null) {
                account = server.addAccount(phone, "");
                account.phone = phone;
            }
            return PlatformServer.loginData(server.newSession(account));
        });
        server.route("login/third", request -> {
            String type = request.require("tp");
            if (!"1".equals(type) && !"2".equals(type)) {
                throw new PlatformServer.Fail(1006, "不支持的登录方式");
            }
            String openId = request.require("ta");
            request.require("tat");
            String username = s.thirdParty.get(type + ":" + openId);
            if (username == null) {
                username = ("1".equals(type) ? "qq" : "wb") + PlatformServer.md5(type + openId).substring(0, 8);
                server.addAccount(username, encode(Long.toString(s.random.nextLong() & Long.MAX_VALUE, 36)));
                s.thirdParty.put(type + ":" + openId, username);
            }
            return PlatformServer.loginData(server.newSession(server.accounts.get(username)));
        });
        server.route("login/token", request -> {
            PlatformServer.Account account = server.accounts.get(request.require("un"));
            if (account == null || !request.require("at").equals(account.autoToken)) {
                throw new PlatformServer.Fail(1007, "登录已过期,请重新登录");
            }
            return PlatformServer.loginData(server.newSession(account));
        });
        server.route("account/bindPhone", request -> {
            PlatformServer.Account account = server.bySession(request);
            String phone = request.require("mb");
            s.checkSms(phone, request.require("ac"), request.get("tk"));
            account.phone = phone;
            return null;
        });
        server.route("account/realName", request -> {
            PlatformServer.Account account = server.bySession(request);
            request.require("rn");
            if (!request.require("ic").matches("\\d{17}[\\dXx]")) {
                throw new PlatformServer.Fail(1008, "身份证号码格式错误");
            }
            account.authIdentity = "1";
            return null;
        });
        server.route("account/identityInfo", request -> {
            PlatformServer.checkSign(request);
            return PlatformServer.map("auth_identity", server.bySession(request).authIdentity);
        });
        server.route("passwd/gateWay", request -> {
            PlatformServer.Account account = s.account(server, request);
            String email = account.email;
            int at = email.indexOf('@');
            return PlatformServer.map("username", account.username,
                    "email", at > 0 ? email.charAt(0) + "***" + email.substring(at) : email,
                    "question", account.question);
        });
        server.route("passwd/mbEmailCode", request -> {
            PlatformServer.Account account = s.account(server, request);
            if (account.email.isEmpty() || !account.email.equalsIgnoreCase(request.require("e"))) {
                throw new PlatformServer.Fail(1010, "邮箱与账号不符");
            }
            s.mailCodes.put(account.username, String.format("%06d", s.random.nextInt(1000000)));
            return null;
        });
        server.route("passwd/mbVerifyMcode", request -> {
            PlatformServer.Account account = s.account(server, request);
            if (!request.require("ac").equals(s.mailCodes.get(account.username))) {
                throw new PlatformServer.Fail(1005, "验证码错误");
            }
            account.password = encode(checkPassword(request.require("pw")));
            s.mailCodes.remove(account.username);
            return null;
        });
        server.route("passwd/verifyQuestion", request -> {
            PlatformServer.Account account = s.account(server, request);
            if (account.question.isEmpty() || !account.answer.equals(request.require("qa"))) {
                throw new PlatformServer.Fail(1011, "密保答案错误");
            }
            account.password = encode(checkPassword(request.require("pw")));
            return null;
        });
    }

    private void checkSms(String phone, String code, String token) throws PlatformServer.Fail {
        if (!code.equals(sms.get(phone)) || !token.equals(smsTokens.get(phone))) {
            throw new PlatformServer.Fail(1005, "验证码错误");
        }
        sms.remove(phone);
        smsTokens.remove(phone);
    }

    private PlatformServer.Account account(PlatformServer server, PlatformServer.Request request) throws PlatformServer.Fail {
        PlatformServer.Account account = server.accounts.get(request.require("un"));
        if (account == null) {
            throw new PlatformServer.Fail(1009, "账号不存在");
        }
        return account;
    }

    private static String checkPassword(String password) throws PlatformServer.Fail {
        if (password == null || password.length() < 6 || password.length() > 16) {
            throw new PlatformServer.Fail(1012, "密码需要6-16位");
        }
        return password;
    }

    static String encode(String text) {
        return Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String text) {
        try {
            return new String(Base64.getUrlDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
