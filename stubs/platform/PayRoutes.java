/*
 * Stand-in platform server (see PlatformServer): the pay paths. Wallets are the accounts' chb /
 * silver / chd (0 until a test sets them). pay/orderInfo keeps each order it makes, keyed by its
 * sdk_orderno, and answers what the chosen channel needs: for Alipay (2) the merchant's partner,
 * seller, RSA private key (PKCS#8, base64; the pair is made once per run, MERCHANT_KEYS) and
 * notify url, for UnionPay (22) a transaction number, for WeChat (23/25) a token id. Nothing is
 * paid by a third-party channel here. chb/payment and silver/payment pay an order from the wallet:
 * the order must be the account's own, unpaid and of that pay type, the amount its coins
 * (oa / 10), and the balance enough; then the wallet is debited and the order marked paid.
 */
package platform;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PayRoutes {

    /** The merchant's Alipay key pair (server configuration). */
    public static final KeyPair MERCHANT_KEYS = newKeyPair();
    static final String PARTNER = "2088000000000001";
    static final String SELLER = "pay@platform.example";

    /** One order. */
    static class Order {
        String account;
        int payType;
        int amount;
        boolean paid;
    }

    static void register(PlatformServer server) {
        final Map<String, Order> orders = new ConcurrentHashMap<>();
        final AtomicLong next = new AtomicLong(System.currentTimeMillis() % 100000000L * 100);

        server.route("user/walletInfo", request -> {
            PlatformServer.Account account = server.bySession(request);
            JSONObject data = new JSONObject();
            for (String code : request.get("uw").split(",")) {
                if (code.equals("20")) {
                    data.put("chb", String.valueOf(account.chb));
                } else if (code.equals("24")) {
                    data.put("silver", String.valueOf(account.silver));
                } else if (code.equals("51")) {
                    data.put("chd", String.valueOf(account.chd));
                }
            }
            return data;
        });

        server.route("pay/orderInfo", request -> {
            PlatformServer.Account account = server.bySession(request);
            request.require("co");
            Order order = new Order();
            order.account = account.username;
            order.payType = Integer.parseInt(request.require("pt"));
            order.amount = Integer.parseInt(request.require("oa"));
            if (order.amount <= 0) {
                throw new PlatformServer.Fail(400, "金额错误");
            }
            String orderNo = "SDK" + next.incrementAndGet();
            JSONObject data = new JSONObject();
            data.put("sdk_orderno", orderNo);
            switch (order.payType) {
                case 2:
                    data.put("partner", PARTNER);
                    data.put("seller", SELLER);
                    data.put("rsa_private", Base64.getEncoder().encodeToString(MERCHANT_KEYS.getPrivate().getEncoded()));
                    data.put("notify_url", server.baseUrl() + "pay/notify");
                    break;
                case 22:
                    data.put("tn", String.valueOf(next.incrementAndGet()));
                    break;
                case 23:
                case 25:
                    data.put("token_id", UUID.randomUUID().toString().replace("-", ""));
                    break;
                case 20:
                case 24:
                    break;
                default:
                    throw new PlatformServer.Fail(400, "不支持的支付方式");
            }
            orders.put(orderNo, order);
            return data;
        });

        server.route("chb/payment", request -> payFromWallet(server, orders, request, 20, "nc"));
        server.route("silver/payment", request -> payFromWallet(server, orders, request, 24, "ns"));
    }

    private static Object payFromWallet(PlatformServer server, Map<String, Order> orders,
                                        PlatformServer.Request request, int payType, String amountKey) throws Exception {
        PlatformServer.Account account = server.bySession(request);
        Order order = orders.get(request.require("so"));
        if (order == null || !order.account.equals(account.username) || order.payType != payType) {
            throw new PlatformServer.Fail(404, "订单不存在");
        }
        int coins = Integer.parseInt(request.require(amountKey));
        if (coins != order.amount / 10) {
            throw new PlatformServer.Fail(400, "支付金额与订单不符");
        }
        synchronized (account) {
            if (order.paid) {
                throw new PlatformServer.Fail(409, "订单已支付");
            }
            int balance = payType == 20 ? account.chb : account.silver;
            if (balance < coins) {
                throw new PlatformServer.Fail(402, payType == 20 ? "平台币余额不足" : "绑银余额不足");
            }
            if (payType == 20) {
                account.chb -= coins;
            } else {
                account.silver -= coins;
            }
            order.paid = true;
        }
        return null;
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
