// Stand-in for the SDK libraries' servers (pay API, Hubble collectors, log gateway): paths on the local backend, keeping what they receive.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Pay API (payapi/, test-payapi/, beta-payapi/): auth/login gives a pay token; pay/thirdPay opens an
 * order and answers a WeChat pay request; order/getPurchase tells the order's status, which stays
 * unpaid (0): nothing here pays. Hubble (hubble/...): batch uploads are decrypted and kept as events,
 * single sends kept as their query; config calls answer "send nothing extra". Log gateway
 * (applog/, test-applog/): uploads kept as files with their headers while its space lasts (one larger
 * than the space left is refused, HTTP 500); no salvage task is pending.
 * Playback CDN (cdn/playback/video): a fixed video file, served in the byte ranges asked for.
 */
public final class SdkBackend {

    /** One pay order. status: 0 unpaid, 1 paid. */
    public static final class Order {
        public final String purchaseId;
        public final String money;
        public final String payMethod;
        public final Map<String, String> headers;
        public volatile int status;

        Order(String purchaseId, String money, String payMethod, Map<String, String> headers) {
            this.purchaseId = purchaseId;
            this.money = money;
            this.payMethod = payMethod;
            this.headers = headers;
        }
    }

    /** One uploaded log file. */
    public static final class LogUpload {
        public final Map<String, String> headers;
        public final byte[] body;

        LogUpload(Map<String, String> headers, byte[] body) {
            this.headers = headers;
            this.body = body;
        }
    }

    public static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    public static final List<String> PAY_LOGINS = Collections.synchronizedList(new ArrayList<>());
    public static final List<JsonObject> HUBBLE_EVENTS = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, String>> HUBBLE_LIVE = Collections.synchronizedList(new ArrayList<>());
    public static final List<LogUpload> LOG_UPLOADS = Collections.synchronizedList(new ArrayList<>());
    /** Bytes the log gateway still keeps. */
    public static volatile long logSpace = Long.MAX_VALUE;

    private static final String HUBBLE_KEY = "YOUR_AES_KEY_16B";
    private static final String HUBBLE_IV = "YOUR_AES_IV_16BY";
    private static final AtomicLong TOKENS = new AtomicLong();
    private static boolean registered;

    private SdkBackend() {
    }

    static synchronized void register() {
        if (registered) return;
        registered = true;
        for (String prefix : new String[]{"payapi/", "test-payapi/", "beta-payapi/"}) {
            LocalBackend.route(prefix + "auth/login", req -> {
                String thirdToken = req.str("third_token");
                if (thirdToken == null || thirdToken.isEmpty()) throw new LocalBackend.Fail(2003000006, "third token missing");
                PAY_LOGINS.add(req.str("user_key"));
                Map<String, Object> data = new HashMap<>();
                data.put("token", "pay-token-" + TOKENS.incrementAndGet());
                data.put("expire_time", 7200);
                data.put("mobile", "");
                return data;
            });
            LocalBackend.route(prefix + "pay/thirdPay", req -> {
                String token = req.headers.get("gsxtoken");
                if (token == null || token.isEmpty()) throw new LocalBackend.Fail(2003000005, "pay token missing");
                String purchaseId = req.str("purchase_id");
                Order order = new Order(purchaseId, req.str("money"), req.str("pay_method"), new HashMap<>(req.headers));
                ORDERS.put(purchaseId, order);
                Map<String, Object> weixin = new HashMap<>();
                // The appid, partnerid and sign are fixed values and the prepayid is built from
                // the purchase id, whereas a real WeChat pay request carries ids issued by WeChat
                // and a signature computed over its fields.
                weixin.put("appid", "wx_stand_in_app");
                weixin.put("partnerid", "stand-in-partner");
                weixin.put("prepayid", "prepay-" + purchaseId);
                weixin.put("package", "Sign=WXPay");
                weixin.put("noncestr", Long.toHexString(System.nanoTime()));
                weixin.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                weixin.put("sign", "stand-in");
                Map<String, Object> data = new HashMap<>();
                data.put("query_weixin", weixin);
                data.put("query", "partner=\"stand-in\"&out_trade_no=\"" + purchaseId + "\"");
                return data;
            });
            LocalBackend.route(prefix + "order/getPurchase", req -> {
                Order order = ORDERS.get(req.str("purchase_id"));
                if (order == null) throw new LocalBackend.Fail(2003000007, "no such purchase");
                Map<String, Object> data = new HashMap<>();
                data.put("purchase_id", order.purchaseId);
                data.put("status", order.status);
                data.put("need_pay_money", order.money);
                return data;
            });
            LocalBackend.route(prefix + "zhifu/cashier", req -> {
                Map<String, Object> data = new HashMap<>();
                data.put("order_number", req.str("order_number"));
                data.put("pay_types", Collections.singletonList("weixinpay"));
                return data;
            });
            LocalBackend.route(prefix + "order/getDaifuPayUrl", req -> {
                throw new LocalBackend.Fail(2003000007, "no such order");
            });
        }

        for (String env : new String[]{"", "test-"}) {
            LocalBackend.route("hubble/" + env + "upload/batch_event.gif", req -> {
                for (JsonElement e : JsonParser.parseString(req.text()).getAsJsonArray()) {
                    HUBBLE_EVENTS.add(JsonParser.parseString(decrypt(e.getAsString())).getAsJsonObject());
                }
                return null;
            });
            LocalBackend.route("hubble/" + env + "click/video/info", req -> {
                HUBBLE_LIVE.add(new HashMap<>(req.query));
                return null;
            });
            LocalBackend.route("hubble/" + env + "time/jindowin/sysTime", req -> {
                Map<String, Object> data = new HashMap<>();
                data.put("sysTime", System.currentTimeMillis());
                return data;
            });
            LocalBackend.route("hubble/" + env + "time/jindowin/deviceInfoSendFreq", req -> noExtraSends());
            LocalBackend.route("hubble/" + env + "time/jindowin/installListSendFreq", req -> noExtraSends());
            LocalBackend.route("hubble/" + env + "time/jindowin/deviceInfoCollect", req -> {
                Map<String, Object> data = new HashMap<>();
                data.put("allowFlag", 0);
                return data;
            });
            LocalBackend.route("hubble/" + env + "upgrade/apk/upgrade", req -> {
                Map<String, Object> data = new HashMap<>();
                data.put("hasUpdate", 0);
                return data;
            });
        }

        LocalBackend.raw("cdn/playback/video", req -> {
            String range = req.headers.getOrDefault("range", "bytes=0-" + (VIDEO_SIZE - 1));
            CDN_RANGES.add(range);
            String[] bounds = range.substring("bytes=".length()).split("-");
            int start = Integer.parseInt(bounds[0]);
            int end = bounds.length > 1 && !bounds[1].isEmpty() ? Math.min(Integer.parseInt(bounds[1]), VIDEO_SIZE - 1) : VIDEO_SIZE - 1;
            StringBuilder body = new StringBuilder(Math.max(0, end - start + 1));
            for (int i = start; i <= end; i++) body.append((char) videoByte(i));
            return body.toString();
        });

        for (String prefix : new String[]{"applog/", "test-applog/"}) {
            LocalBackend.raw(prefix + "logan/upload.json", req -> {
                if (req.body.length > logSpace) throw new IllegalStateException("log space full");
                logSpace -= req.body.length;
                LOG_UPLOADS.add(new LogUpload(new HashMap<>(req.headers), req.body));
                return "{\"code\":200,\"data\":\"upload success\"}";
            });
            LocalBackend.raw(prefix + "logan/user/saveUser", req -> "{\"code\":200,\"data\":null}");
            LocalBackend.raw(prefix + "logan/salvage/exists", req -> "{\"code\":200,\"data\":null}");
            LocalBackend.raw(prefix + "logan/salvage/updateStatus", req -> "{\"code\":200,\"data\":null}");
        }
    }

    /** The video file on the playback CDN: VIDEO_SIZE bytes of repeating digits. */
    public static final int VIDEO_SIZE = 600_000;
    public static final List<String> CDN_RANGES = Collections.synchronizedList(new ArrayList<>());

    public static byte videoByte(long position) {
        return (byte) ('0' + position % 10);
    }

    /** Tests only: the payer's side of an order, as WeChat would report it to the pay API. */
    public static void markPaid(String purchaseId) {
        Order order = ORDERS.get(purchaseId);
        if (order != null) order.status = 1;
    }

    private static Map<String, Object> noExtraSends() {
        Map<String, Object> data = new HashMap<>();
        data.put("interval", 0);
        data.put("beginHour", 0);
        data.put("endHour", 24);
        return data;
    }

    private static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HUBBLE_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(HUBBLE_IV.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }
}
