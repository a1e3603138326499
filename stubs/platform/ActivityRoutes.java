/*
 * Stand-in platform server (see PlatformServer): the activity paths. pop/msg answers the
 * activities in msg, which a test sets: {"daily":[..],"limit":[..],"game":[..]}, each item as the
 * SDK reads it (col_type, msg_id, title, reddot, and gifts / cards / desc / url ...).
 * pop/getReward pays a reward out once, a claimable gift row (status 1) or the daily reward of a
 * bought card, and marks it claimed in msg; a second claim answers 501. pop/dealReddot clears an
 * item's red dot. pop/floatReddot answers the float menu's dots: act from the activities, the
 * others from flags. sdkact/cardOrder makes an order for a card on sale, answering what the chosen
 * channel needs as pay/orderInfo does (same merchant data). Nothing is paid here.
 */
package platform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityRoutes {

    /** The state made by the last register; the server's reset makes a new one. */
    public static volatile ActivityRoutes state;

    /** What pop/msg answers. */
    public volatile JSONObject msg = new JSONObject();
    /** The float menu's gift / inform / main dots, "1" when on. */
    public final Map<String, String> flags = new ConcurrentHashMap<>();
    /** "mid/rwi" of every reward paid out. */
    public final Set<String> claimed = ConcurrentHashMap.newKeySet();
    /** Card orders by sdk_orderno: the parameters they were made with. */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();

    static void register(PlatformServer server) {
        ActivityRoutes s = new ActivityRoutes();
        state = s;
        server.route("pop/msg", request -> s.msg);
        server.route("pop/getReward", request -> s.claim(request.require("mid"), request.require("rwi")));
        server.route("pop/dealReddot", request -> {
            s.item(request.require("mid")).put("reddot", 0);
            return null;
        });
        server.route("pop/floatReddot", request -> s.reddots());
        server.route("sdkact/cardOrder", request -> s.cardOrder(server, request));
    }

    /** The item with this msg_id. */
    private JSONObject item(String mid) throws PlatformServer.Fail {
        for (String group : new String[]{"daily", "limit", "game"}) {
            JSONArray items = msg.optJSONArray(group);
            for (int i = 0; items != null && i < items.length(); i++) {
                if (mid.equals(items.optJSONObject(i).optString("msg_id"))) {
                    return items.optJSONObject(i);
                }
            }
        }
        throw new PlatformServer.Fail(404, "活动不存在");
    }

    /** The element of item[array] whose key (in its "daily" object when daily) is value, or null. */
    private static JSONObject find(JSONObject item, String array, boolean daily, String key, String value) {
        JSONArray list = item.optJSONArray(array);
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            JSONObject target = daily ? o.optJSONObject("daily") : o;
            if (target != null && value.equals(target.optString(key))) {
                return o;
            }
        }
        return null;
    }

    private synchronized Object claim(String mid, String rwi) throws Exception {
        JSONObject item = item(mid);
        JSONObject gift = find(item, "gifts", false, "reward_id", rwi);
        JSONObject card = find(item, "cards", true, "reward_id", rwi);
        if (gift == null && card == null) {
            throw new PlatformServer.Fail(404, "奖励不存在");
        }
        if (claimed.contains(mid + "/" + rwi)) {
            throw new PlatformServer.Fail(501, "奖励已领取");
        }
        JSONObject data = new JSONObject();
        if (gift != null) {
            if (gift.optInt("status") != 1) {
                throw new PlatformServer.Fail(400, "未达到领取条件");
            }
            gift.put("status", 2);
            if (gift.optInt("gift") != 0) {
                data.put("gift_cardno", UUID.randomUUID().toString().substring(0, 12).toUpperCase());
            }
        } else {
            if (card.optInt("bought") != 1) {
                throw new PlatformServer.Fail(400, "未购买");
            }
            card.getJSONObject("daily").put("status", 1);
        }
        claimed.add(mid + "/" + rwi);
        return data;
    }

    private Object reddots() throws Exception {
        boolean act = false;
        for (String group : new String[]{"daily", "limit", "game"}) {
            JSONArray items = msg.optJSONArray(group);
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                act |= item.optInt("reddot") == 1 || find(item, "gifts", false, "status", "1") != null;
            }
        }
        return PlatformServer.map("act", act ? "1" : "0", "gift", flags.getOrDefault("gift", "0"),
                "inform", flags.getOrDefault("inform", "0"), "main", flags.getOrDefault("main", "0"));
    }

    private Object cardOrder(PlatformServer server, PlatformServer.Request request) throws Exception {
        request.require("un");
        JSONObject card = find(item(request.require("mid")), "cards", false, "reward_id", request.require("rwi"));
        if (card == null || card.optInt("bought") != 0) {
            throw new PlatformServer.Fail(400, "该卡无法购买");
        }
        if (Integer.parseInt(request.require("oa")) != Math.round(card.optDouble("money") * 100)) {
            throw new PlatformServer.Fail(400, "金额错误");
        }
        String orderNo = "CARD" + (orders.size() + 1) + System.currentTimeMillis() % 100000;
        JSONObject data = new JSONObject();
        data.put("sdk_orderno", orderNo);
        switch (request.require("pt")) {
            case "2":
                data.put("partner", PayRoutes.PARTNER);
                data.put("seller", PayRoutes.SELLER);
                data.put("rsa_private", Base64.getEncoder().encodeToString(PayRoutes.MERCHANT_KEYS.getPrivate().getEncoded()));
                data.put("notify_url", server.baseUrl() + "pay/notify");
                break;
            case "22":
                data.put("tn", String.valueOf(System.nanoTime()));
                break;
            case "23":
            case "25":
                data.put("token_id", UUID.randomUUID().toString().replace("-", ""));
                break;
            default:
                throw new PlatformServer.Fail(400, "不支持的支付方式");
        }
        orders.put(orderNo, request.params);
        return data;
    }
}
