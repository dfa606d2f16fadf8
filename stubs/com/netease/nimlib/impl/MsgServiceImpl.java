// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.HandleQuickCommentOption;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageKey;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.QuickCommentOption;
import com.netease.nimlib.sdk.msg.model.QuickCommentOptionWrapper;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;
import com.netease.nimlib.sdk.msg.model.ThreadTalkHistory;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class MsgServiceImpl implements MsgService, MsgServiceObserve, SystemMessageService {
    public static final String RECEIVE = "msg.receive", STATUS = "msg.status", PROGRESS = "msg.progress", RECENT = "msg.recent",
            RECENT_DELETED = "msg.recentDeleted", REVOKE = "msg.revoke", CUSTOM = "msg.custom", RECEIPT = "msg.receipt",
            TEAM_RECEIPT = "msg.teamReceipt", QC_ADD = "msg.qcAdd", QC_REMOVE = "msg.qcRemove";

    private static Store.Account me() { return Store.account(Store.current == null ? "" : Store.current); }

    private static MessageImpl impl(IMMessage msg) {
        if (msg instanceof MessageImpl) return (MessageImpl) msg;
        throw new IllegalArgumentException("IMMessage not made by MessageBuilder: " + msg);
    }

    // ---- sending and local storage -------------------------------------------------------------

    @Override public void registerCustomAttachmentParser(MsgAttachmentParser parser) { Store.parser = parser; }

    /**
     * The resend flag is ignored here, while the real SDK takes it to mark a retry of a failed
     * send.
     */
    @Override public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) { return Store.send(Store.current, impl(msg)); }

    @Override public InvocationFuture<Void> sendCustomNotification(CustomNotification n) {
        return sendNotification(Store.current, n);
    }

    public static Future<Void> sendNotification(String from, CustomNotification n) {
        if (from == null) return Future.fail(Store.ERR_UNAUTHORIZED);
        n.setFromAccount(from);
        n.setTime(Store.now());
        MessageImpl probe = new MessageImpl(n.getSessionId(), n.getSessionType(), MsgTypeEnum.custom);
        List<String> to;
        synchronized (Store.LOCK) {
            to = Store.recipients(from, probe);
        }
        for (String acc : to) {
            if (!Store.isMe(acc)) continue;
            CustomNotification c = n;
            if (n.getSessionType() == SessionTypeEnum.P2P) {
                c = new CustomNotification();
                c.setSessionId(from);
                c.setSessionType(SessionTypeEnum.P2P);
                c.setFromAccount(from);
                c.setContent(n.getContent());
                c.setTime(n.getTime());
            }
            Store.fire(CUSTOM, c);
        }
        return Future.ok(null);
    }

    @Override public void updateIMMessage(IMMessage msg) { updateIMMessageStatus(msg); }

    @Override public void updateIMMessageStatus(IMMessage msg) {
        synchronized (Store.LOCK) {
            MessageImpl m = impl(msg);
            Store.Account a = me();
            MessageImpl stored = Store.find(Store.current, m.uuid);
            if (stored == null) return;
            if (stored != m) Store.put(a, m);
            RecentRec r = a.recents.get(Store.key(m.sessionId, m.sessionType));
            if (r != null && m.uuid.equals(r.recentMessageId)) r.take(m);
        }
    }

    @Override public InvocationFuture<Void> saveMessageToLocal(IMMessage msg, boolean notify) {
        return saveMessageToLocalEx(msg, notify, 0);
    }

    @Override public InvocationFuture<Void> saveMessageToLocalEx(IMMessage msg, boolean notify, long time) {
        if (Store.current == null) return Future.fail(Store.ERR_UNAUTHORIZED);
        MessageImpl m = impl(msg);
        if (time > 0) m.time = time;
        Store.saveLocal(Store.current, m, notify);
        return Future.ok(null);
    }

    @Override public InvocationFuture<Void> insertLocalMessage(IMMessage msg, String fromAccount) {
        impl(msg).fromAccount = fromAccount;
        return saveMessageToLocal(msg, false);
    }

    @Override public void deleteChattingHistory(IMMessage msg) { deleteChattingHistory(msg, false); }

    @Override public void deleteChattingHistory(IMMessage msg, boolean ignore) {
        synchronized (Store.LOCK) {
            if (Store.current != null && Store.remove(Store.current, msg.getUuid())) Store.fire(RECENT, Store.recents(me()));
        }
    }

    /**
     * Only this account's local copy is removed and ext is ignored, unlike the real SDK, which
     * also records the one-way delete on its server with ext attached.
     */
    @Override public InvocationFuture<Void> deleteMsgSelf(IMMessage msg, String ext) {
        deleteChattingHistory(msg, false);
        return Future.ok(null);
    }

    @Override public void clearChattingHistory(String account, SessionTypeEnum type) {
        synchronized (Store.LOCK) {
            Store.Account a = me();
            for (MessageImpl m : a.session(account, type)) m.deleted = true;
            a.session(account, type).clear();
            RecentRec r = a.recents.get(Store.key(account, type));
            if (r != null) r.clearMessage();
        }
    }

    /**
     * The push text, push payload and count flag are ignored here, while the real SDK uses them
     * for the push that tells the other side about the revoke.
     */
    @Override public InvocationFuture<Void> revokeMessage(IMMessage msg, String customApnsText, Map<String, Object> pushPayload, boolean shouldNotifyBeCount) {
        int err = Store.current == null ? Store.ERR_UNAUTHORIZED : Store.revoke(Store.current, msg.getUuid());
        return err == 0 ? Future.ok(null) : Future.fail(err);
    }

    // ---- recent contacts and unread counts -----------------------------------------------------

    @Override public InvocationFuture<List<RecentContact>> queryRecentContacts() { return Future.ok(queryRecentContactsBlock()); }

    @Override public List<RecentContact> queryRecentContactsBlock() {
        synchronized (Store.LOCK) {
            return Store.current == null ? new ArrayList<>() : Store.recents(me());
        }
    }

    @Override public RecentContact queryRecentContact(String account, SessionTypeEnum type) {
        synchronized (Store.LOCK) {
            return me().recents.get(Store.key(account, type));
        }
    }

    @Override public void updateRecent(RecentContact recent) {
        synchronized (Store.LOCK) {
            RecentRec r = me().recents.get(Store.key(recent.getContactId(), recent.getSessionType()));
            if (r == null) return;
            if (r != recent) {
                r.tag = recent.getTag();
                r.extension = recent.getExtension();
                r.msgStatus = recent.getMsgStatus();
            }
            Store.fire(RECENT, new ArrayList<RecentContact>(Collections.singletonList(r)));
        }
    }

    @Override public void deleteRecentContact2(String account, SessionTypeEnum type) {
        synchronized (Store.LOCK) {
            RecentRec r = me().recents.remove(Store.key(account, type));
            if (r != null) Store.fire(RECENT_DELETED, r);
        }
    }

    @Override public void setChattingAccount(String account, SessionTypeEnum type) {
        synchronized (Store.LOCK) {
            Store.Account a = me();
            a.chattingAccount = account;
            a.chattingType = type;
            if (account == null) return;
            List<RecentContact> changed = new ArrayList<>();
            for (RecentRec r : a.recents.values()) {
                if (r.unreadCount > 0 && a.chatting(r.contactId, r.sessionType)) {
                    r.unreadCount = 0;
                    changed.add(r);
                }
            }
            if (!changed.isEmpty()) Store.fire(RECENT, changed);
        }
    }

    @Override public void clearUnreadCount(String account, SessionTypeEnum type) {
        synchronized (Store.LOCK) {
            RecentRec r = me().recents.get(Store.key(account, type));
            if (r == null || r.unreadCount == 0) return;
            r.unreadCount = 0;
            Store.fire(RECENT, new ArrayList<RecentContact>(Collections.singletonList(r)));
        }
    }

    @Override public void clearAllUnreadCount() {
        synchronized (Store.LOCK) {
            for (RecentRec r : me().recents.values()) r.unreadCount = 0;
            Store.fire(RECENT, Store.recents(me()));
        }
    }

    @Override public int getTotalUnreadCount() {
        synchronized (Store.LOCK) {
            int n = 0;
            for (RecentRec r : me().recents.values()) n += r.unreadCount;
            return n;
        }
    }

    @Override public void sendMessageReceipt(String account, IMMessage msg) {
        if (Store.current != null) Store.p2pReceipt(Store.current, account, msg.getTime());
    }

    // ---- attachments ---------------------------------------------------------------------------

    @Override public AbortableFuture<Void> downloadAttachment(IMMessage msg, boolean thumb) {
        final MessageImpl m = impl(msg);
        if (!(m.attachment instanceof FileAttachment)) return Future.fail(Store.ERR_PARAM);
        FileAttachment fa = (FileAttachment) m.attachment;
        if (fa.getUrl() == null) return Future.fail(Store.ERR_PARAM);
        String path = thumb ? fa.getThumbPathForSave() : fa.getPathForSave();
        m.attachStatus = AttachStatusEnum.transferring;
        try {
            Store.download(fa.getUrl(), path);
            if (!thumb) fa.setPath(path);
            m.attachStatus = AttachStatusEnum.transferred;
            long size = new java.io.File(path).length();
            Store.fire(PROGRESS, new AttachmentProgress(m.uuid, size, size));
            Store.fire(STATUS, m);
            return Future.ok(null);
        } catch (IOException e) {
            m.attachStatus = AttachStatusEnum.fail;
            Store.fire(STATUS, m);
            Future<Void> f = new Future<>();
            f.fail(0, e);
            return f;
        }
    }

    /**
     * Reports success without doing anything, unlike the real SDK, which stops an attachment
     * upload in progress.
     */
    @Override public InvocationFuture<Void> cancelUploadAttachment(IMMessage msg) { return Future.ok(null); }

    // ---- history -------------------------------------------------------------------------------

    /**
     * Messages of the anchor's session before (QUERY_OLD) or after (QUERY_NEW) the anchor, bounded by
     * {@code toTime} (0 = none), closest to the anchor first; an anchor with time 0 means "now" going old.
     * An empty message (a time point) sits just before what was sent at exactly its time: older pages
     * leave that out, newer pages take it in.
     */
    private static List<IMMessage> query(IMMessage anchor, long toTime, int limit, QueryDirectionEnum dir, MsgTypeEnum[] types, boolean asc) {
        synchronized (Store.LOCK) {
            List<MessageImpl> all = me().session(anchor.getSessionId(), anchor.getSessionType());
            boolean old = dir == QueryDirectionEnum.QUERY_OLD;
            long at = anchor.getTime() == 0 && old ? Long.MAX_VALUE : anchor.getTime();
            boolean point = anchor.getMsgType() == MsgTypeEnum.undef;
            List<String> typeNames = types == null ? null : new ArrayList<>();
            if (types != null) for (MsgTypeEnum t : types) typeNames.add(t.name());
            List<IMMessage> out = new ArrayList<>();
            int n = all.size();
            for (int k = 0; k < n && (limit <= 0 || out.size() < limit); k++) {
                MessageImpl m = all.get(old ? n - 1 - k : k);
                if (m.uuid.equals(anchor.getUuid())) continue;
                if (old ? m.time > at : m.time < at) continue;
                // a bare time point (an empty message) sits just before what was sent at it
                if (point && old && m.time == at) continue;
                if (toTime > 0 && (old ? m.time < toTime : m.time > toTime)) continue;
                if (typeNames != null && !typeNames.contains(m.msgType.name())) continue;
                out.add(m);
            }
            if (asc == old) Collections.reverse(out);
            return out;
        }
    }

    @Override public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        return Future.ok(query(anchor, 0, limit, direction, null, asc));
    }

    @Override public InvocationFuture<List<IMMessage>> queryMessageListByUuid(List<String> uuids) {
        return Future.ok(queryMessageListByUuidBlock(uuids));
    }

    @Override public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        synchronized (Store.LOCK) {
            List<IMMessage> out = new ArrayList<>();
            if (uuids == null) return out;
            for (String u : uuids) {
                MessageImpl m = Store.find(Store.current, u);
                if (m != null) out.add(m);
            }
            return out;
        }
    }

    /**
     * Reads the local store and ignores persist, unlike the real SDK, which fetches history from
     * its server and uses persist to decide whether the result is saved locally.
     */
    @Override public InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
        return Future.ok(query(anchor, 0, limit, QueryDirectionEnum.QUERY_OLD, null, false));
    }

    @Override public InvocationFuture<List<IMMessage>> pullMessageHistoryEx(IMMessage anchor, long toTime, int limit, QueryDirectionEnum direction, boolean persist) {
        return Future.ok(query(anchor, toTime, limit, direction, null, direction == QueryDirectionEnum.QUERY_NEW));
    }

    @Override public InvocationFuture<List<IMMessage>> pullMessageHistoryExType(IMMessage anchor, long toTime, int limit, QueryDirectionEnum direction, MsgTypeEnum[] msgTypes) {
        return pullMessageHistoryExType(anchor, toTime, limit, direction, msgTypes, false);
    }

    @Override public InvocationFuture<List<IMMessage>> pullMessageHistoryExType(IMMessage anchor, long toTime, int limit, QueryDirectionEnum direction, MsgTypeEnum[] msgTypes, boolean persist) {
        return Future.ok(query(anchor, toTime, limit, direction, msgTypes, direction == QueryDirectionEnum.QUERY_NEW));
    }

    /** Everything is local, so there is never more to roam. */
    /** Per session: the time of the oldest message the app marked (0: none); all history is kept here. */
    private final java.util.Map<String, Long> roamTags = new java.util.HashMap<>();

    @Override public InvocationFuture<Long> queryRoamMsgHasMoreTime(String sessionId, SessionTypeEnum type) {
        synchronized (roamTags) {
            Long t = roamTags.get(Store.key(sessionId, type));
            return Future.ok(t == null ? 0L : t);
        }
    }

    @Override public void updateRoamMsgHasMoreTag(IMMessage newTag) {
        if (newTag == null) return;
        synchronized (roamTags) {
            roamTags.put(Store.key(newTag.getSessionId(), newTag.getSessionType()), newTag.getTime());
        }
    }

    @Override public InvocationFuture<ThreadTalkHistory> queryThreadTalkHistory(IMMessage anchor, long fromTime, long toTime, int limit, QueryDirectionEnum direction, boolean persist) {
        synchronized (Store.LOCK) {
            List<IMMessage> replies = new ArrayList<>();
            // the anchor is any message of the thread (the root or a reply), itself left out
            String root = anchor.isThread() ? anchor.getUuid() : anchor.getThreadOption().getThreadMsgIdClient();
            for (MessageImpl m : me().session(anchor.getSessionId(), anchor.getSessionType())) {
                if (m.threadOption == null || !root.equals(m.threadOption.getThreadMsgIdClient())) continue;
                if (m.uuid.equals(anchor.getUuid())) continue;
                if (m.time < fromTime || (toTime > 0 && m.time > toTime)) continue;
                replies.add(m);
            }
            if (direction == QueryDirectionEnum.QUERY_OLD) Collections.reverse(replies);
            if (limit > 0 && replies.size() > limit) replies = new ArrayList<>(replies.subList(0, limit));
            return Future.ok(new ThreadTalkHistory(anchor, replies));
        }
    }

    // ---- quick comments ------------------------------------------------------------------------

    static MessageKey keyOf(IMMessage m) {
        return new MessageKey(m.getSessionType(), m.getFromAccount(), m.getSessionId(), m.getTime(), m.getServerId(), m.getUuid());
    }

    @Override public InvocationFuture<List<QuickCommentOptionWrapper>> queryQuickComment(List<IMMessage> msgList) {
        synchronized (Store.LOCK) {
            List<QuickCommentOptionWrapper> out = new ArrayList<>();
            for (IMMessage m : msgList) {
                List<QuickCommentOption> l = Store.comments.get(m.getUuid());
                ArrayList<QuickCommentOption> copy = l == null ? new ArrayList<>() : new ArrayList<>(l);
                out.add(new QuickCommentOptionWrapper(keyOf(m), copy, !copy.isEmpty(), Store.now()));
            }
            return Future.ok(out);
        }
    }

    /**
     * The push and badge arguments are ignored here and in removeQuickComment, while the real SDK
     * uses them for a push about the comment.
     */
    @Override public InvocationFuture<Long> addQuickComment(IMMessage msg, long replyType, String ext, boolean needPush, boolean needBadge, String pushTitle, String pushContent, Map<String, Object> pushPayload) {
        return Future.ok(comment(Store.current, msg, replyType, ext, true));
    }

    @Override public InvocationFuture<Long> removeQuickComment(IMMessage msg, long replyType, String ext, boolean needPush, boolean needBadge, String pushTitle, String pushContent, Map<String, Object> pushPayload) {
        return Future.ok(comment(Store.current, msg, replyType, ext, false));
    }

    public static long comment(String by, IMMessage msg, long replyType, String ext, boolean add) {
        synchronized (Store.LOCK) {
            long time = Store.now();
            List<QuickCommentOption> l = Store.comments.get(msg.getUuid());
            if (l == null) Store.comments.put(msg.getUuid(), l = new ArrayList<>());
            QuickCommentOption o = new QuickCommentOption(by, replyType, time, ext);
            if (add) {
                l.add(o);
            } else {
                for (int i = l.size() - 1; i >= 0; i--) {
                    if (l.get(i).getReplyType() == replyType && String.valueOf(by).equals(l.get(i).getFromAccount())) l.remove(i);
                }
            }
            if (!Store.isMe(by) && Store.find(Store.current, msg.getUuid()) != null) {
                Store.fire(add ? QC_ADD : QC_REMOVE, new HandleQuickCommentOption(keyOf(msg), o));
            }
            return time;
        }
    }

    // ---- search --------------------------------------------------------------------------------

    @Override public InvocationFuture<List<MsgIndexRecord>> searchSession(String query, SessionTypeEnum sessionType, String sessionId) {
        return Future.ok(search(query, Collections.singletonList(me().session(sessionId, sessionType)), 0));
    }

    @Override public InvocationFuture<List<MsgIndexRecord>> searchAllSession(String query, int limit) {
        return Future.ok(search(query, new ArrayList<>(me().sessions.values()), limit));
    }

    private static List<MsgIndexRecord> search(String query, List<List<MessageImpl>> sessions, int limit) {
        synchronized (Store.LOCK) {
            List<MsgIndexRecord> out = new ArrayList<>();
            if (query == null || query.isEmpty()) return out;
            String q = query.toLowerCase();
            for (List<MessageImpl> s : sessions) {
                for (MessageImpl m : s) {
                    if (m.content != null && m.content.toLowerCase().contains(q)) out.add(new MsgIndexRecord(m, query, 1));
                }
            }
            Collections.sort(out, (a, b) -> Long.compare(b.getTime(), a.getTime()));
            if (limit > 0 && out.size() > limit) return new ArrayList<>(out.subList(0, limit));
            return out;
        }
    }

    // ---- system messages -----------------------------------------------------------------------

    @Override public int querySystemMessageUnreadCountBlock() { return me().systemUnread; }

    @Override public void resetSystemMessageUnreadCount() { me().systemUnread = 0; }

    // ---- observers -----------------------------------------------------------------------------

    @Override public void observeReceiveMessage(Observer<List<IMMessage>> o, boolean r) { Store.observe(RECEIVE, o, r); }

    @Override public void observeMsgStatus(Observer<IMMessage> o, boolean r) { Store.observe(STATUS, o, r); }

    @Override public void observeAttachmentProgress(Observer<AttachmentProgress> o, boolean r) { Store.observe(PROGRESS, o, r); }

    @Override public void observeRecentContact(Observer<List<RecentContact>> o, boolean r) { Store.observe(RECENT, o, r); }

    @Override public void observeRecentContactDeleted(Observer<RecentContact> o, boolean r) { Store.observe(RECENT_DELETED, o, r); }

    @Override public void observeRevokeMessage(Observer<RevokeMsgNotification> o, boolean r) { Store.observe(REVOKE, o, r); }

    @Override public void observeCustomNotification(Observer<CustomNotification> o, boolean r) { Store.observe(CUSTOM, o, r); }

    @Override public void observeMessageReceipt(Observer<List<MessageReceipt>> o, boolean r) { Store.observe(RECEIPT, o, r); }

    @Override public void observeTeamMessageReceipt(Observer<List<TeamMessageReceipt>> o, boolean r) { Store.observe(TEAM_RECEIPT, o, r); }

    @Override public void observeAddQuickComment(Observer<HandleQuickCommentOption> o, boolean r) { Store.observe(QC_ADD, o, r); }

    @Override public void observeRemoveQuickComment(Observer<HandleQuickCommentOption> o, boolean r) { Store.observe(QC_REMOVE, o, r); }
}
