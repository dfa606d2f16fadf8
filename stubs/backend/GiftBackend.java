// Stand-in for the red packet server (ei-money-gift/gift/*): keeps the packets made, their shares and who
// took which. A packet paid from the wallet (payType 2) is paid at once, the wallet lowered; one paid by
// WeChat (payType 1) goes to the pay SDK, whose server answers unpaid, so it stays unpaid and cannot be
// taken. Shares are cut when the packet is paid: equal (giftType 2, the typed amount each) or random
// (giftType 1, the typed amount in all). Taking a share puts it in the taker's wallet, and the IM hands the
// opened notice into the packet's chat from the taker, to the sender and the taker alone.
package backend;

import com.google.gson.JsonObject;
import com.netease.nim.demo.session.extension.RedPacketOpenedAttachment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Packets live in static state that nothing in this class clears or resets, so the packets made
 * earlier in the same run stay visible to later calls. Every public entry point and every route
 * that reads or changes packets does so while holding LOCK.
 */
public final class GiftBackend {

    /**
     * Guards gifts, both sequences, and the shares and grabs lists of every Gift. The create route
     * checks the amounts before taking the lock, because that check reads only the request.
     */
    private static final Object LOCK = new Object();
    /**
     * These limits are enforced by total() and reported by getMaxInfo: at most 50000.00 in all,
     * each share between 0.01 and 500.00, and between 1 and 200 shares.
     */
    private static final BigDecimal MAX_MONEY = new BigDecimal("50000.00");
    private static final BigDecimal SINGLE_MAX_MONEY = new BigDecimal("500.00");
    private static final BigDecimal MIN_SHARE = new BigDecimal("0.01");
    private static final int MAX_COUNT = 200;
    /**
     * Request codes are compared only against these values. Any giftType other than 1 cuts equal
     * shares, any giftFrom other than 1 is handled as one-to-one, and any payType other than 2
     * leaves the packet unpaid.
     */
    private static final int TYPE_RANDOM = 1;
    private static final int FROM_TEAM = 1;
    private static final int PAY_BALANCE = 2;
    /**
     * Insertion order is creation order, so numbers() lists packets oldest first. The record
     * routes prepend each entry so that they list newest first.
     */
    private static final Map<Long, Gift> gifts = new LinkedHashMap<>();
    /**
     * The generator is unseeded, so a random packet's shares differ from run to run; only their
     * sum, which paid() keeps exact, can be relied on.
     */
    private static final Random random = new Random();
    /**
     * Packet numbers are pre-incremented, so the first packet made is 880001.
     */
    private static long giftSeq = 880000;
    /**
     * Shared by grabs on all packets; the first grab ever made gets number 1.
     */
    private static long grabSeq = 0;

    /**
     * shares holds the amounts not yet taken, in the order paid() cut them; it stays empty while
     * the packet is unpaid. grabs holds one record per taker in the order of taking, with the keys
     * displayNumber, money (a plain string), drawTime, grabNumber, name and avatar.
     */
    private static final class Gift {
        long number;
        String title;
        int giftType;
        int giftFrom;
        String giftMoney;
        long giftCount;
        /**
         * This is the sum the payer is charged, always at scale 2. For equal packets it is the
         * typed amount times the count.
         */
        BigDecimal total;
        int payType;
        int giftStatus;
        /**
         * For a team packet this is the team id; otherwise it is the receiving account. It is
         * empty when the request carried no giftFromNumber.
         */
        String to;
        String sender;
        long payTime;
        final List<BigDecimal> shares = new ArrayList<>();
        final List<Map<String, Object>> grabs = new ArrayList<>();

        /**
         * A linear search over the takers that returns null when the account has not taken a
         * share.
         */
        Map<String, Object> grabOf(String account) {
            for (Map<String, Object> g : grabs) if (g.get("displayNumber").equals(account)) return g;
            return null;
        }
    }

    private GiftBackend() {
    }

    /** Status of a packet (0 unpaid, 1 paid) (for tests). */
    public static int giftStatus(long number) {
        // An unknown number fails with 3001 through gift().
        synchronized (LOCK) {
            return gift(number).giftStatus;
        }
    }

    /** The numbers of the packets made, oldest first (for tests). */
    public static List<Long> numbers() {
        synchronized (LOCK) {
            // A copy is returned, so the caller can iterate it after the lock is released.
            return new ArrayList<>(gifts.keySet());
        }
    }

    /**
     * {@code account} takes a share: {number, grabStatus (2 taken, also when taken before; 3 none left),
     * money}. The signed-in user's share goes to the wallet.
     */
    public static Map<String, Object> grab(String account, long number) {
        synchronized (LOCK) {
            Gift g = gift(number);
            // The checks run in this order: an unpaid packet fails with 3002 before the sender
            // check. The sender of a team packet may take a share.
            if (g.giftStatus != 1) throw new LocalBackend.Fail(3002, "the red packet is not paid");
            if (g.giftFrom != FROM_TEAM && account.equals(g.sender)) {
                throw new LocalBackend.Fail(3006, "the sender cannot take a share of a one-to-one red packet");
            }
            Map<String, Object> m = new HashMap<>();
            m.put("number", number);
            Map<String, Object> mine = g.grabOf(account);
            // A repeat taker keeps the first record and gets status 2 with the same money, and no
            // second share is removed. A new taker who finds no shares left gets no record and
            // status 3.
            if (mine == null && !g.shares.isEmpty()) {
                // Shares are handed out in the order paid() cut them, first to the first taker.
                BigDecimal share = g.shares.remove(0);
                mine = new LinkedHashMap<>();
                mine.put("displayNumber", account);
                mine.put("money", share.toPlainString());
                mine.put("drawTime", System.currentTimeMillis());
                mine.put("grabNumber", ++grabSeq);
                mine.put("name", ContactBackend.nameOf(account));
                mine.put("avatar", "");
                g.grabs.add(mine);
                // Only the signed-in user's wallet changes. Other accounts get a record and the
                // notice but no wallet movement. The movement code and its label differ between
                // team and one-to-one packets.
                if (account.equals(StandInIM.loggedInAccount())) {
                    MeBackend.move(share, g.giftFrom == FROM_TEAM ? 2 : 4, ContactBackend.nameOf(g.sender),
                            g.giftFrom == FROM_TEAM ? teamName(g.to) : "");
                }
                // The notice is sent as the taker into the team's chat or the one-to-one chat with
                // the sender, and is addressed to the sender. Its last flag is true when this grab
                // took the final share, because the share has already been removed.
                StandInIM.serverSend(account, MessageBuilder.createCustomMessage(g.giftFrom == FROM_TEAM ? g.to : g.sender,
                        g.giftFrom == FROM_TEAM ? SessionTypeEnum.Team : SessionTypeEnum.P2P,
                        RedPacketOpenedAttachment.obtain(g.sender, account, String.valueOf(number), g.shares.isEmpty())),
                        Collections.singletonList(g.sender));
            }
            m.put("grabStatus", mine == null ? 3 : 2);
            m.put("money", mine == null ? "" : mine.get("money"));
            return m;
        }
    }

    private static Gift gift(long number) {
        Gift g = gifts.get(number);
        if (g == null) throw new LocalBackend.Fail(3001, "no such red packet");
        return g;
    }

    /**
     * A number that is not numeric throws NumberFormatException from Long.parseLong.
     */
    private static long number(LocalBackend.Request req) {
        return Long.parseLong(req.str("number"));
    }

    /** The name the IM gives a team (its id for a team the IM no longer holds). */
    private static String teamName(String teamId) {
        Team team = NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
        return team == null ? teamId : team.getName();
    }

    /**
     * Falls back to SignInBackend.IM_CODE when no one is signed into the IM, so the routes still
     * resolve a current user.
     */
    private static String me() {
        String me = StandInIM.loggedInAccount();
        return me == null ? SignInBackend.IM_CODE : me;
    }

    /** The sum to pay: the typed amount for random shares, the typed amount times the count for equal ones. */
    private static BigDecimal total(int giftType, String giftMoney, long count) {
        BigDecimal money;
        try {
            money = new BigDecimal(giftMoney);
        } catch (NumberFormatException e) {
            throw new LocalBackend.Fail(3004, "金额错误");
        }
        if (count <= 0 || count > MAX_COUNT) throw new LocalBackend.Fail(3004, "红包个数不能超过" + MAX_COUNT + "个");
        BigDecimal total = giftType == TYPE_RANDOM ? money : money.multiply(BigDecimal.valueOf(count));
        // The per-share check uses the unrounded total at four places, rounded down. Only the
        // returned total is rounded half up to cents.
        BigDecimal each = total.divide(BigDecimal.valueOf(count), 4, RoundingMode.DOWN);
        if (each.compareTo(MIN_SHARE) < 0) throw new LocalBackend.Fail(3004, "单个红包金额不能低于0.01元");
        if (each.compareTo(SINGLE_MAX_MONEY) > 0) throw new LocalBackend.Fail(3004, "单个红包金额不能超过500.00元");
        if (total.compareTo(MAX_MONEY) > 0) throw new LocalBackend.Fail(3004, "总金额不能超过50000.00元");
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    /** Marks the packet paid and cuts its shares. */
    private static void paid(Gift g) {
        g.giftStatus = 1;
        g.payTime = System.currentTimeMillis();
        int n = (int) g.giftCount;
        long cents = g.total.movePointRight(2).longValueExact();
        for (int i = 0; i < n; i++) {
            long share;
            if (i == n - 1) {
                share = cents;
            } else if (g.giftType == TYPE_RANDOM) {
                long left = n - i;
                // The upper bound is twice the current average, capped so that every later share
                // can still get one cent, and is at least 1. For example, with 1000 cents and 3
                // shares left, max = min(998, 666) = 666, so this share falls between 1 and 666
                // cents.
                long max = Math.max(1, Math.min(cents - (left - 1), 2 * cents / left));
                share = 1 + (long) (random.nextDouble() * max);
                share = Math.min(share, cents - (left - 1));
            } else {
                // Equal shares divide what is left, rounding down, so any odd cent moves to later
                // shares. For example, equal "3.335" times 3 gives a total of 10.01, so 1001 cents
                // becomes 333, 334 and 334.
                share = cents / (n - i);
            }
            cents -= share;
            g.shares.add(BigDecimal.valueOf(share, 2));
        }
    }

    /**
     * Each grab is copied without grabNumber and given role 0. Roles are assigned only once a
     * random packet is fully taken by more than one taker: the largest share gets 1 and the
     * smallest gets 2. The strict comparisons leave the earliest taker holding the role when
     * amounts tie.
     */
    private static Map<String, Object> details(Gift g, String me) {
        Map<String, Object> mine = g.grabOf(me);
        boolean done = g.shares.isEmpty();
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> best = null;
        Map<String, Object> least = null;
        for (Map<String, Object> grab : g.grabs) {
            Map<String, Object> d = new LinkedHashMap<>(grab);
            d.remove("grabNumber");
            d.put("role", 0);
            list.add(d);
            BigDecimal money = new BigDecimal((String) d.get("money"));
            if (best == null || money.compareTo(new BigDecimal((String) best.get("money"))) > 0) best = d;
            if (least == null || money.compareTo(new BigDecimal((String) least.get("money"))) < 0) least = d;
        }
        if (done && g.giftType == TYPE_RANDOM && list.size() > 1) {
            best.put("role", 1);
            if (least != best) least.put("role", 2);
        }
        Map<String, Object> count = new LinkedHashMap<>();
        count.put("total", g.giftCount);
        count.put("use", g.grabs.size());
        count.put("money", g.total.toPlainString());
        // time is the number of seconds from payment to the last grab, and 0 when no one has taken
        // a share.
        long last = g.grabs.isEmpty() ? g.payTime : (Long) g.grabs.get(g.grabs.size() - 1).get("drawTime");
        count.put("time", String.valueOf(Math.max(0, (last - g.payTime) / 1000)));
        count.put("grabStatus", mine != null);
        count.put("grabMoney", mine == null ? "" : mine.get("money"));
        count.put("expireStatus", false);
        // This flag is true when the viewer is the sender; it does not echo the packet's giftFrom
        // code.
        count.put("giftFrom", me.equals(g.sender));
        count.put("giftType", g.giftType);
        count.put("grabDoneStatus", done);
        Map<String, Object> m = new HashMap<>();
        m.put("listDetails", list);
        m.put("countDetails", count);
        return m;
    }

    /**
     * pageNum counts from 1. Without a pager, the first 100 entries are returned. A page past the
     * end gives empty details, while count always gives the full number of entries.
     */
    private static Map<String, Object> page(JsonObject body, List<Map<String, Object>> all) {
        JsonObject pager = body.getAsJsonObject("pager");
        int pageNum = pager == null ? 1 : pager.get("pageNum").getAsInt();
        int pageSize = pager == null ? 100 : pager.get("pageSize").getAsInt();
        int from = Math.min((pageNum - 1) * pageSize, all.size());
        Map<String, Object> m = new HashMap<>();
        m.put("details", new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size()))));
        m.put("pager", pager);
        m.put("count", all.size());
        return m;
    }

    static void register() {
        LocalBackend.route("ei-money-gift/gift/getMaxInfo", req -> {
            Map<String, Object> m = new HashMap<>();
            m.put("maxMoney", MAX_MONEY.toPlainString());
            m.put("maxCount", MAX_COUNT);
            m.put("singleMaxMoney", SINGLE_MAX_MONEY.toPlainString());
            return m;
        });
        // Runs the same validation as create, so amount errors surface before anything is made.
        LocalBackend.route("ei-money-gift/gift/calculation", req -> {
            JsonObject b = req.json();
            Map<String, Object> m = new HashMap<>();
            m.put("payMoney", total(b.get("giftType").getAsInt(), b.get("giftMoney").getAsString(),
                    b.get("giftCount").getAsLong()).toPlainString());
            return m;
        });
        LocalBackend.route("ei-money-gift/gift/create", req -> {
            JsonObject b = req.json();
            Gift g = new Gift();
            g.title = b.has("title") ? b.get("title").getAsString() : "";
            g.giftType = b.get("giftType").getAsInt();
            g.giftFrom = b.get("giftFrom").getAsInt();
            g.giftMoney = b.get("giftMoney").getAsString();
            g.giftCount = b.get("giftCount").getAsLong();
            // Validation failures here throw before any number is taken or any packet is stored.
            g.total = total(g.giftType, g.giftMoney, g.giftCount);
            g.payType = b.get("payType").getAsInt();
            g.to = b.has("giftFromNumber") ? b.get("giftFromNumber").getAsString() : "";
            g.sender = me();
            synchronized (LOCK) {
                // A wallet payment is debited before the packet gets a number. When the debit is
                // refused, the route fails with 3005 and nothing is stored. Any other pay type
                // skips the debit, so the packet is stored unpaid with no shares.
                if (g.payType == PAY_BALANCE) {
                    if (!MeBackend.move(g.total.negate(), g.giftFrom == FROM_TEAM ? 3 : 5, ContactBackend.nameOf(g.to),
                            g.giftFrom == FROM_TEAM ? teamName(g.to) : "")) {
                        throw new LocalBackend.Fail(3005, "余额不足");
                    }
                }
                g.number = ++giftSeq;
                gifts.put(g.number, g);
                if (g.payType == PAY_BALANCE) paid(g);
            }
            Map<String, Object> m = new HashMap<>();
            m.put("number", g.number);
            // The pay order number is simply the packet number, and the token is derived from it.
            m.put("payOrderNumber", g.number);
            m.put("payMoney", g.total.toPlainString());
            m.put("wechatJscode", "");
            m.put("userKey", g.sender);
            m.put("userToken", "gift-token-" + g.number);
            return m;
        });
        LocalBackend.route("ei-money-gift/gift/checkStatus", req -> {
            synchronized (LOCK) {
                Gift g = gift(number(req));
                String me = me();
                int status;
                // Status 0 means unpaid. For the sender of a one-to-one packet, the status is 1
                // until someone takes the share and 2 after. For anyone else, it is 2 once they
                // have taken a share, otherwise 3 when no shares are left or 1 when some remain.
                // The sender check must come before the grabOf check.
                if (g.giftStatus != 1) {
                    status = 0;
                } else if (g.giftFrom != FROM_TEAM && me.equals(g.sender)) {
                    status = g.grabs.isEmpty() ? 1 : 2;
                } else if (g.grabOf(me) != null) {
                    status = 2;
                } else {
                    status = g.shares.isEmpty() ? 3 : 1;
                }
                Map<String, Object> m = new HashMap<>();
                m.put("number", String.valueOf(g.number));
                m.put("giftStatus", status);
                return m;
            }
        });
        LocalBackend.route("ei-money-gift/gift/getInfoAndStatus", req -> {
            synchronized (LOCK) {
                Gift g = gift(number(req));
                Map<String, Object> mine = g.grabOf(me());
                Map<String, Object> m = new HashMap<>();
                m.put("number", g.number);
                m.put("giftStatus", g.giftStatus);
                m.put("drawStatus", mine == null ? 0 : 1);
                // The viewer's own share once taken, otherwise the packet total.
                m.put("money", mine == null ? g.total.toPlainString() : mine.get("money"));
                m.put("remark", g.title);
                return m;
            }
        });
        LocalBackend.route("ei-money-gift/gift/grab", req -> grab(me(), number(req)));
        // The team and one-to-one detail routes share this handler, so they answer alike.
        LocalBackend.Handler details = req -> {
            synchronized (LOCK) {
                return details(gift(number(req)), me());
            }
        };
        LocalBackend.route("ei-money-gift/gift/teamInfoDetails", details);
        LocalBackend.route("ei-money-gift/gift/p2pInfoDetails", details);
        // Lists only paid packets sent by the current user, newest first. giftMoney here is the
        // total charged, not the typed amount.
        LocalBackend.route("ei-money-gift/gift/payRecord", req -> {
            List<Map<String, Object>> all = new ArrayList<>();
            synchronized (LOCK) {
                for (Gift g : gifts.values()) {
                    if (g.giftStatus != 1 || !me().equals(g.sender)) continue;
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("number", g.number);
                    d.put("giftType", g.giftType);
                    d.put("giftFrom", g.giftFrom);
                    d.put("giftCount", g.giftCount);
                    d.put("title", g.title);
                    d.put("backgroundUrl", "");
                    d.put("payType", g.payType);
                    d.put("giftMoney", g.total.toPlainString());
                    d.put("payTime", g.payTime);
                    d.put("giftStatus", g.giftStatus);
                    d.put("giftFromNumber", g.to);
                    d.put("payOrderNumber", g.number);
                    d.put("payName", g.giftFrom == FROM_TEAM ? "" : ContactBackend.nameOf(g.to));
                    d.put("teamName", g.giftFrom == FROM_TEAM ? teamName(g.to) : "");
                    all.add(0, d);
                }
            }
            return page(req.json(), all);
        });
        // Lists one row per packet the current user took from, newest first. Both number and
        // transferNumber carry that grab's sequence number.
        LocalBackend.route("ei-money-gift/gift/record", req -> {
            List<Map<String, Object>> all = new ArrayList<>();
            synchronized (LOCK) {
                for (Gift g : gifts.values()) {
                    Map<String, Object> mine = g.grabOf(me());
                    if (mine == null) continue;
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("number", mine.get("grabNumber"));
                    d.put("infoNumber", g.number);
                    d.put("money", mine.get("money"));
                    d.put("drawTime", mine.get("drawTime"));
                    d.put("transferNumber", mine.get("grabNumber"));
                    d.put("payName", ContactBackend.nameOf(g.sender));
                    d.put("teamName", g.giftFrom == FROM_TEAM ? teamName(g.to) : "");
                    all.add(0, d);
                }
            }
            return page(req.json(), all);
        });
        // Sums every share the current user took. It also counts how often that share held role 1
        // (reported as ouHuang) or role 2 (reported as feiQiu).
        LocalBackend.route("ei-money-gift/gift/recordExtra", req -> {
            BigDecimal sum = BigDecimal.ZERO.setScale(2);
            int best = 0;
            int least = 0;
            synchronized (LOCK) {
                for (Gift g : gifts.values()) {
                    if (g.grabOf(me()) == null) continue;
                    // Reuses details(), so the roles counted here match those the details route
                    // shows.
                    for (Object o : (List<?>) details(g, me()).get("listDetails")) {
                        Map<?, ?> d = (Map<?, ?>) o;
                        if (!me().equals(d.get("displayNumber"))) continue;
                        sum = sum.add(new BigDecimal((String) d.get("money")));
                        if (Integer.valueOf(1).equals(d.get("role"))) best++;
                        if (Integer.valueOf(2).equals(d.get("role"))) least++;
                    }
                }
            }
            Map<String, Object> m = new HashMap<>();
            m.put("money", sum.toPlainString());
            m.put("feiQiu", least);
            m.put("ouHuang", best);
            return m;
        });
        // Adds up the totals of the paid packets sent by the current user.
        LocalBackend.route("ei-money-gift/gift/paySumMoneyAndCount", req -> {
            BigDecimal sum = BigDecimal.ZERO.setScale(2);
            int count = 0;
            synchronized (LOCK) {
                for (Gift g : gifts.values()) {
                    if (g.giftStatus != 1 || !me().equals(g.sender)) continue;
                    sum = sum.add(g.total);
                    count++;
                }
            }
            Map<String, Object> m = new HashMap<>();
            m.put("money", sum.toPlainString());
            m.put("count", count);
            return m;
        });
        // Always answers with the single cover below, whose pictures are served under
        // PlaybackBackend.base().
        LocalBackend.route("ei-money-gift/gift/cover/list", req -> {
            Map<String, Object> m = new HashMap<>();
            Map<String, Object> cover = new LinkedHashMap<>();
            cover.put("number", 1);
            cover.put("belongType", 0);
            cover.put("headerUrl", PlaybackBackend.base() + "h5/cover/spring-header.png");
            cover.put("bodyUrl", PlaybackBackend.base() + "h5/cover/spring-body.png");
            cover.put("coverName", "Spring");
            m.put("details", Collections.singletonList(cover));
            m.put("count", 1);
            return m;
        });
    }
}
