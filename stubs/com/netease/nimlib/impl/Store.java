// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QuickCommentOption;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The in-memory IM: accounts, their sessions and recent contacts, teams, and the registered observers. */
public final class Store {
    public static final int ERR_UNAUTHORIZED = 302;
    public static final int ERR_NOT_FOUND = 404;
    public static final int ERR_PARAM = 414;
    public static final int ERR_NO_PERMISSION = 802;
    public static final int ERR_TEAM_NOT_EXIST = 803;
    public static final int ERR_NOT_IN_TEAM = 804;
    public static final int ERR_MUTED = 806;

    static final Object LOCK = new Object();
    static Context context;
    public static volatile String current;
    static volatile StatusCode status = StatusCode.UNLOGIN;
    static MsgAttachmentParser parser;
    static final Map<String, UserRec> users = new LinkedHashMap<>();

    /** The name the IM holds for an account: one given to it, else the backend's person's (the account itself when neither). */
    static String nameOf(String account) {
        UserRec u = account == null ? null : users.get(account);
        if (u != null && !account.equals(u.name)) return u.name;
        return backend.ContactBackend.nameOf(account);
    }
    static final Map<String, Account> accounts = new HashMap<>();
    static final Map<String, TeamRec> teams = new LinkedHashMap<>();
    static final Map<String, List<QuickCommentOption>> comments = new HashMap<>();
    static final Map<String, Set<String>> teamAcks = new HashMap<>();
    private static final Map<String, List<Observer<?>>> observers = new HashMap<>();
    private static Handler main;
    private static long lastTime;
    private static long serverSeq = 10000;

    private Store() {}

    /** What one account holds: its sessions' messages, recent contacts and the session it is viewing. */
    static final class Account {
        final Map<String, List<MessageImpl>> sessions = new HashMap<>();
        final Map<String, RecentRec> recents = new LinkedHashMap<>();
        String chattingAccount;
        SessionTypeEnum chattingType;
        int systemUnread;

        List<MessageImpl> session(String id, SessionTypeEnum type) {
            String k = key(id, type);
            List<MessageImpl> l = sessions.get(k);
            if (l == null) sessions.put(k, l = new ArrayList<>());
            return l;
        }

        /** In that chat now (its messages come read). ALL only means the session list shows: no notices, counts go on. */
        boolean chatting(String id, SessionTypeEnum type) {
            return chattingAccount != null && chattingAccount.equals(id) && chattingType == type;
        }
    }

    static String key(String id, SessionTypeEnum type) { return type + ":" + id; }

    public static void init(Context c) {
        context = c == null ? null : c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    static Account account(String id) {
        Account a = accounts.get(id);
        if (a == null) accounts.put(id, a = new Account());
        return a;
    }

    public static UserRec user(String account) {
        UserRec u = users.get(account);
        if (u == null) users.put(account, u = new UserRec(account, account, null));
        return u;
    }

    /** Strictly increasing wall-clock milliseconds, so messages order by time. */
    static synchronized long now() {
        long t = System.currentTimeMillis();
        lastTime = t > lastTime ? t : lastTime + 1;
        return lastTime;
    }

    public static File dir(String sub) {
        File base = context != null ? new File(context.getFilesDir(), "nim") : new File(System.getProperty("java.io.tmpdir"), "nim");
        File d = new File(base, sub);
        d.mkdirs();
        return d;
    }

    static void post(Runnable r) {
        synchronized (Store.class) {
            if (main == null) main = new Handler(Looper.getMainLooper());
        }
        main.post(r);
    }

    // ---- observers -------------------------------------------------------------------------

    static void observe(String event, Observer<?> o, boolean register) {
        if (o == null) return;
        synchronized (observers) {
            List<Observer<?>> l = observers.get(event);
            if (l == null) observers.put(event, l = new CopyOnWriteArrayList<>());
            if (register) {
                if (!l.contains(o)) l.add(o);
            } else {
                l.remove(o);
            }
        }
    }

    /** Calls every observer of the event on the main looper (checking it is still registered). */
    @SuppressWarnings("unchecked")
    public static <T> void fire(String event, final T value) {
        List<Observer<?>> l;
        synchronized (observers) {
            l = observers.get(event);
        }
        if (l == null) return;
        final List<Observer<?>> list = l;
        for (final Observer<?> o : l) {
            post(() -> {
                if (list.contains(o)) ((Observer<T>) o).onEvent(value);
            });
        }
    }

    /** Forgets everything (accounts, messages, teams); observers stay registered. */
    public static void reset() {
        synchronized (LOCK) {
            current = null;
            status = StatusCode.UNLOGIN;
            users.clear();
            accounts.clear();
            teams.clear();
            comments.clear();
            teamAcks.clear();
        }
    }

    static boolean isMe(String account) { return account != null && account.equals(current); }

    // ---- messages ----------------------------------------------------------------------------

    public static MessageImpl find(String account, String uuid) {
        if (account == null || uuid == null) return null;
        Account a = accounts.get(account);
        if (a == null) return null;
        for (List<MessageImpl> l : a.sessions.values()) {
            for (MessageImpl m : l) if (m.uuid.equals(uuid)) return m;
        }
        return null;
    }

    /** Adds or replaces (same uuid) the message in its session, kept in time order. */
    static void put(Account a, MessageImpl m) {
        List<MessageImpl> l = a.session(m.sessionId, m.sessionType);
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i).uuid.equals(m.uuid)) {
                l.remove(i);
                break;
            }
        }
        int i = l.size();
        while (i > 0 && l.get(i - 1).time > m.time) i--;
        l.add(i, m);
    }

    static RecentRec touchRecent(Account a, MessageImpl m, boolean countUnread) {
        String k = key(m.sessionId, m.sessionType);
        RecentRec r = a.recents.get(k);
        if (r == null) a.recents.put(k, r = new RecentRec(m.sessionId, m.sessionType));
        if (r.time <= m.time || m.uuid.equals(r.recentMessageId)) r.take(m);
        if (countUnread && !a.chatting(m.sessionId, m.sessionType)) r.unreadCount++;
        return r;
    }

    static List<RecentContact> recents(Account a) {
        List<RecentContact> l = new ArrayList<>(a.recents.values());
        Collections.sort(l, (x, y) -> Long.compare(y.getTime(), x.getTime()));
        return l;
    }

    /** Accounts a message goes to besides its sender. */
    static List<String> recipients(String from, MessageImpl m) {
        List<String> to = new ArrayList<>();
        if (m.sessionType == SessionTypeEnum.P2P) {
            if (!m.sessionId.equals(from)) to.add(m.sessionId);
        } else if (m.sessionType == SessionTypeEnum.Team) {
            TeamRec t = teams.get(m.sessionId);
            if (t != null) {
                for (TeamRec.MemberRec mr : t.members.values()) {
                    if (mr.inTeam && !mr.account.equals(from)) to.add(mr.account);
                }
            }
        }
        return to;
    }

    /**
     * Sends {@code m} as {@code from}: stored as sending at once; on the main looper it turns success,
     * reaches every recipient's store, and the observers of whichever account is logged in fire.
     */
    public static Future<Void> send(final String from, final MessageImpl m) {
        return send(from, m, null);
    }

    /** As above; a message the server sends for {@code from} to {@code only} (of the session's members) reaches {@code from}'s own observer too. */
    public static Future<Void> send(final String from, final MessageImpl m, final List<String> only) {
        final Future<Void> f = new Future<>();
        synchronized (LOCK) {
            m.fromAccount = from;
            m.direct = MsgDirectionEnum.Out;
            m.status = MsgStatusEnum.sending;
            m.deleted = false;
            m.time = now();
            int err = from == null ? ERR_UNAUTHORIZED : checkCanSend(from, m);
            Account a = account(from == null ? "" : from);
            if (err == 0 && m.attachment instanceof FileAttachment) err = upload(m, (FileAttachment) m.attachment);
            if (err != 0) {
                m.status = MsgStatusEnum.fail;
                if (from != null) {
                    put(a, m);
                    touchRecent(a, m, false);
                }
                if (isMe(from)) {
                    fire(MsgServiceImpl.STATUS, m);
                    fire(MsgServiceImpl.RECENT, recents(a));
                }
                f.fail(err, null);
                return f;
            }
            put(a, m);
            touchRecent(a, m, false);
            if (isMe(from)) fire(MsgServiceImpl.RECENT, recents(a));
            final List<String> to = recipients(from, m);
            if (only != null) to.retainAll(only);
            post(() -> {
                synchronized (LOCK) {
                    m.status = MsgStatusEnum.success;
                    m.serverId = ++serverSeq;
                    RecentRec r = touchRecent(a, m, false);
                    r.msgStatus = MsgStatusEnum.success;
                    if (isMe(from)) {
                        fire(MsgServiceImpl.STATUS, m);
                        fire(MsgServiceImpl.RECENT, recents(a));
                    }
                    for (String acc : to) deliver(acc, m);
                    if (only != null && isMe(from)) fire(MsgServiceImpl.RECEIVE, new ArrayList<IMMessage>(Collections.singletonList(m)));
                }
                f.succeed(null);
            });
        }
        return f;
    }

    private static int checkCanSend(String from, MessageImpl m) {
        if (m.sessionType != SessionTypeEnum.Team) return 0;
        TeamRec t = teams.get(m.sessionId);
        if (t == null || t.dismissed) return ERR_TEAM_NOT_EXIST;
        TeamRec.MemberRec mr = t.member(from);
        if (mr == null) return ERR_NOT_IN_TEAM;
        if (m.msgType != com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.notification
                && (mr.mute || (t.allMute && mr.type == TeamMemberType.Normal))) return ERR_MUTED;
        return 0;
    }

    private static void deliver(String account, MessageImpl m) {
        MessageImpl c = m.copyFor(account);
        Account a = account(account);
        put(a, c);
        boolean count = (m.config == null || m.config.enableUnreadCount)
                && m.msgType != com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.notification;
        touchRecent(a, c, count);
        if (m.msgAck && m.sessionType == SessionTypeEnum.Team) updateAckCounts(m.uuid);
        if (isMe(account)) {
            fire(MsgServiceImpl.RECEIVE, new ArrayList<IMMessage>(Collections.singletonList(c)));
            fire(MsgServiceImpl.RECENT, recents(a));
        }
    }

    /** Stores a message locally only (no delivery), as the given account holds it. */
    static void saveLocal(String account, MessageImpl m, boolean notify) {
        synchronized (LOCK) {
            if (m.time == 0) m.time = now();
            if (m.fromAccount == null) m.fromAccount = account;
            m.direct = account.equals(m.fromAccount) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
            if (m.status == MsgStatusEnum.sending) m.status = MsgStatusEnum.success;
            Account a = account(account);
            put(a, m);
            touchRecent(a, m, notify && m.direct == MsgDirectionEnum.In && (m.config == null || m.config.enableUnreadCount));
            if (isMe(account)) {
                if (notify) fire(MsgServiceImpl.RECEIVE, new ArrayList<IMMessage>(Collections.singletonList(m)));
                fire(MsgServiceImpl.RECENT, recents(a));
            }
        }
    }

    /** Removes the message from one account's store; the recent contact falls back to the session's latest. */
    static boolean remove(String account, String uuid) {
        Account a = accounts.get(account);
        if (a == null) return false;
        for (List<MessageImpl> l : a.sessions.values()) {
            for (int i = 0; i < l.size(); i++) {
                MessageImpl m = l.get(i);
                if (!m.uuid.equals(uuid)) continue;
                l.remove(i);
                m.deleted = true;
                RecentRec r = a.recents.get(key(m.sessionId, m.sessionType));
                if (r != null && uuid.equals(r.recentMessageId)) {
                    if (l.isEmpty()) r.clearMessage();
                    else r.take(l.get(l.size() - 1));
                }
                return true;
            }
        }
        return false;
    }

    /** {@code by} revokes the message everywhere; other logged-in holders get the revoke observer. */
    public static int revoke(String by, String uuid) {
        return revoke(by, uuid, false);
    }

    /** As above; a revoke the server makes for {@code by} ({@code byServer}) reaches {@code by}'s own observer too. */
    public static int revoke(String by, String uuid, boolean byServer) {
        synchronized (LOCK) {
            MessageImpl own = find(by, uuid);
            if (own == null) return ERR_NOT_FOUND;
            boolean allowed = own.fromAccount.equals(by);
            if (!allowed && own.sessionType == SessionTypeEnum.Team) {
                TeamRec t = teams.get(own.sessionId);
                allowed = t != null && t.isManager(by);
            }
            if (!allowed) return ERR_NO_PERMISSION;
            for (Map.Entry<String, Account> e : accounts.entrySet()) {
                final MessageImpl copy = find(e.getKey(), uuid);
                if (copy == null) continue;
                remove(e.getKey(), uuid);
                if (isMe(e.getKey())) {
                    if (byServer || !isMe(by)) {
                        fire(MsgServiceImpl.REVOKE, new RevokeMsgNotification() {
                            @Override public IMMessage getMessage() { return copy; }

                            @Override public String getRevokeAccount() { return by; }

                            @Override public int getNotificationType() { return 1; }
                        });
                    }
                    fire(MsgServiceImpl.RECENT, recents(e.getValue()));
                }
            }
            return 0;
        }
    }

    /** {@code reader} has read {@code peer}'s P2P messages up to {@code time}. */
    public static void p2pReceipt(String reader, String peer, long time) {
        synchronized (LOCK) {
            Account a = accounts.get(peer);
            if (a == null) return;
            for (MessageImpl m : a.session(reader, SessionTypeEnum.P2P)) {
                if (m.direct == MsgDirectionEnum.Out && m.time <= time) m.remoteRead = true;
            }
            if (isMe(peer)) fire(MsgServiceImpl.RECEIPT, new ArrayList<>(Collections.singletonList(new MessageReceipt(reader, time))));
        }
    }

    /** {@code reader} acknowledges a team message that asked for receipts. */
    public static void teamAck(String reader, String uuid) {
        synchronized (LOCK) {
            MessageImpl mine = find(reader, uuid);
            if (mine == null || !mine.msgAck || mine.fromAccount.equals(reader)) return;
            mine.hasSendAck = true;
            Set<String> s = teamAcks.get(uuid);
            if (s == null) teamAcks.put(uuid, s = new LinkedHashSet<>());
            if (!s.add(reader)) return;
            updateAckCounts(uuid);
            MessageImpl orig = find(mine.fromAccount, uuid);
            if (orig != null && isMe(mine.fromAccount)) {
                fire(MsgServiceImpl.TEAM_RECEIPT, new ArrayList<>(Collections.singletonList(
                        new TeamMessageReceipt(uuid, orig.teamAckCount, orig.teamUnAckCount, reader))));
            }
        }
    }

    static void updateAckCounts(String uuid) {
        Set<String> acked = teamAcks.get(uuid);
        for (String acc : accounts.keySet()) {
            MessageImpl m = find(acc, uuid);
            if (m == null) continue;
            List<String>[] lists = ackLists(m);
            m.teamAckCount = lists[0].size();
            m.teamUnAckCount = lists[1].size();
            if (acked != null && acked.contains(acc)) m.hasSendAck = true;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<String>[] ackLists(IMMessage m) {
        List<String> ack = new ArrayList<>();
        List<String> unAck = new ArrayList<>();
        Set<String> acked = teamAcks.get(m.getUuid());
        TeamRec t = teams.get(m.getSessionId());
        if (t != null) {
            for (TeamRec.MemberRec mr : t.members.values()) {
                if (!mr.inTeam || mr.account.equals(m.getFromAccount())) continue;
                (acked != null && acked.contains(mr.account) ? ack : unAck).add(mr.account);
            }
        }
        return new List[]{ack, unAck};
    }

    // ---- files -------------------------------------------------------------------------------

    /** "Uploads" a message's file: copies it to the store's server dir and sets url, size and md5. */
    private static int upload(MessageImpl m, FileAttachment fa) {
        if (fa.getUrl() != null && fa.getUrl().length() > 0) {
            m.attachStatus = AttachStatusEnum.transferred;
            return 0;
        }
        String path = fa.getPath();
        if (path == null) {
            m.attachStatus = AttachStatusEnum.fail;
            return ERR_PARAM;
        }
        try {
            File src = new File(path);
            m.attachStatus = AttachStatusEnum.transferring;
            fa.setUrl(uploadFile(src));
            fa.setSize(src.length());
            if (fa.getMd5() == null) fa.setMd5(md5(src));
            m.attachStatus = AttachStatusEnum.transferred;
            if (isMe(m.fromAccount)) fire(MsgServiceImpl.PROGRESS, new AttachmentProgress(m.uuid, src.length(), src.length()));
            return 0;
        } catch (IOException e) {
            m.attachStatus = AttachStatusEnum.fail;
            return ERR_PARAM;
        }
    }

    static String uploadFile(File src) throws IOException {
        File dst = new File(dir("server"), UUID.randomUUID().toString().replace("-", "") + "_" + src.getName());
        copy(new FileInputStream(src), dst);
        // Returns a file: URL for a copy kept in a local folder, whereas the SDK's upload stores
        // the file on its cloud storage and gives back an http(s) URL.
        return Uri.fromFile(dst).toString();
    }

    /** Fetches a URL (file: URL, plain path or http) into {@code path}. */
    static void download(String url, String path) throws IOException {
        File dst = new File(path);
        File parent = dst.getParentFile();
        if (parent != null) parent.mkdirs();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            if (c.getResponseCode() / 100 != 2) throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
            copy(c.getInputStream(), dst);
            return;
        }
        String src = url.startsWith("file:") ? Uri.parse(url).getPath() : url;
        if (src == null || !new File(src).exists()) throw new IOException("no such file: " + url);
        if (new File(src).getCanonicalPath().equals(dst.getCanonicalPath())) return;
        copy(new FileInputStream(src), dst);
    }

    private static void copy(InputStream in, File dst) throws IOException {
        try (InputStream i = in; OutputStream o = new FileOutputStream(dst)) {
            byte[] b = new byte[8192];
            for (int n; (n = i.read(b)) > 0; ) o.write(b, 0, n);
        }
    }

    static String md5(File f) {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest d = MessageDigest.getInstance("MD5");
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) d.update(b, 0, n);
            StringBuilder sb = new StringBuilder();
            for (byte x : d.digest()) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
