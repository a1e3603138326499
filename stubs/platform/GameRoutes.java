/*
 * Stand-in platform server (see PlatformServer): the in-game paths. role/enterGame stores the
 * session's role (svi server id, svn server name, ri, rn, rl) and answers pay_types, the pay types
 * a test set for that server; role/levelUpdate changes the name and level of a stored role and
 * refuses an unknown one. login/adLogout answers the exit ad a test set (empty when unset).
 * login/userLogout ends the session of the account named by un. sdk/msgPush answers the first of
 * the messages a test added, to a live session.
 */
package platform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameRoutes {

    /** The state made by the last register; the server's reset makes a new one. */
    public static volatile GameRoutes state;

    /** Roles by "userId/roleId", with the keys they were reported with. */
    public final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();
    /** Pay types by server id, a JSON array of pay type codes such as "[20,2]". */
    public final Map<String, String> payTypes = new ConcurrentHashMap<>();
    /** The exit ad: image url and link. */
    public volatile String adImage = "";
    public volatile String adLink = "";
    /** Push messages with the msg_* keys sdk/msgPush answers. */
    public final List<Map<String, String>> messages = new CopyOnWriteArrayList<>();

    static void register(PlatformServer server) {
        GameRoutes s = new GameRoutes();
        state = s;
        server.route("role/enterGame", request -> {
            PlatformServer.Account account = server.bySession(request);
            Map<String, String> role = new HashMap<>();
            for (String key : new String[]{"svi", "svn", "ri", "rn", "rl"}) {
                role.put(key, request.require(key));
            }
            s.roles.put(account.userId + "/" + role.get("ri"), role);
            String types = s.payTypes.get(role.get("svi"));
            return types == null ? null : PlatformServer.map("pay_types", types);
        });
        server.route("role/levelUpdate", request -> {
            PlatformServer.Account account = server.bySession(request);
            Map<String, String> role = s.roles.get(account.userId + "/" + request.get("ri"));
            if (role == null) {
                throw new PlatformServer.Fail(404, "角色不存在");
            }
            role.put("rn", request.require("rn"));
            role.put("rl", request.require("rl"));
            return null;
        });
        server.route("login/adLogout", request -> PlatformServer.map("img_url", s.adImage, "img_link", s.adLink));
        server.route("login/userLogout", request -> {
            String name = request.require("un");
            for (PlatformServer.Account account : server.accounts.values()) {
                if (name.equals(account.username) || "2".equals(request.get("ut")) && name.equals(account.phone)) {
                    account.token = null;
                    return null;
                }
            }
            throw new PlatformServer.Fail(404, "账号不存在");
        });
        server.route("sdk/msgPush", request -> {
            server.bySession(request);
            return s.messages.isEmpty() ? null : s.messages.get(0);
        });
    }

    /** Adds a push message that expires in a day. */
    public void addMessage(String id, String type, String content, String link) {
        messages.add(new HashMap<>(Map.of("msg_id", id, "msg_type", type, "msg_content", content,
                "msg_link", link, "msg_show_type", "", "msg_expire_time",
                String.valueOf(System.currentTimeMillis() / 1000 + 86400))));
    }
}
