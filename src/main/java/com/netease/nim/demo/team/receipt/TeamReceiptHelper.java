/*
 * The chat screen passes each displayed message to onMessageShown. Incoming messages not yet
 * flagged are queued in toReport by uuid, and the user's own go into mine by server id. startLoop
 * runs flush on the main looper at once and then every LOOP_INTERVAL until release. flush drains
 * toReport into saveReceiptList and asks the socket for the counts of every id in mine, which
 * keeps its ids for each later round. The static helpers read the local-extension keys, or copy
 * the extension, change it and save the message back.
 */
package com.netease.nim.demo.team.receipt;

import android.os.Handler;
import android.os.Looper;

import com.ixtavan.ei.common.socket.LargeTeamMessageReceipt;
import com.ixtavan.ei.common.socket.SocketApi;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jalnedex.TeamMessageReceiptResponseDto;

/**
 * Read receipts of a team that keeps them on the app's server (over the websocket): the messages
 * others sent that were shown here are reported as read, and the read counts of the user's own
 * messages are asked for every few seconds while the chat is open. Counts and the "reported" flag
 * stay in each message's local extension.
 */
public class TeamReceiptHelper {

    /**
     * Local-extension keys: read count, total count, and whether the server stored this user's
     * receipt.
     */
    private static final String KEY_ACK = "teamReceiptAck";
    private static final String KEY_TOTAL = "teamReceiptTotal";
    private static final String KEY_SAVED = "teamReceiptSaved";
    /**
     * Milliseconds between flush rounds, so 5 seconds.
     */
    private static final long LOOP_INTERVAL = 5000;

    private final String teamId;
    /**
     * Bound to the main looper, so every loop tick and its flush run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Insertion-ordered and keyed by uuid, so a message shown twice in one round is reported once.
     */
    private final Map<String, IMMessage> toReport = new LinkedHashMap<>();
    /**
     * Keyed by the server id as a string, the form getReceipts receives. Showing a message again
     * only replaces its entry.
     */
    private final Map<String, IMMessage> mine = new LinkedHashMap<>();
    private boolean running;

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            flush();
            // release clears this flag, so a tick that is already running posts no further one.
            if (running) {
                handler.postDelayed(this, LOOP_INTERVAL);
            }
        }
    };

    public TeamReceiptHelper(String teamId) {
        this.teamId = teamId;
    }

    /** A message of the team was shown: others' are reported read, the user's own get counted. */
    public synchronized void onMessageShown(IMMessage message) {
        // Messages with no server id yet are skipped, because both the receipt and the count
        // request need it.
        if (message.getServerId() <= 0) {
            return;
        }
        if (message.getDirect() == MsgDirectionEnum.In) {
            // A message already flagged saved is not reported again.
            if (!isSaved(message)) {
                toReport.put(message.getUuid(), message);
            }
        } else {
            mine.put(String.valueOf(message.getServerId()), message);
        }
    }

    public void startLoop() {
        running = true;
        // Removing first keeps a single loop when startLoop is called twice.
        handler.removeCallbacks(loop);
        handler.post(loop);
    }

    public void release() {
        running = false;
        handler.removeCallbacks(loop);
    }

    private void flush() {
        List<IMMessage> report;
        List<String> ids;
        // Snapshot under the lock, so onMessageShown can keep adding while the socket calls run
        // outside it.
        synchronized (this) {
            report = new ArrayList<>(toReport.values());
            toReport.clear();
            // mine is copied, not cleared, so every own message is asked about in every later
            // round.
            ids = new ArrayList<>(mine.keySet());
        }
        if (!report.isEmpty()) {
            saveReceiptList(report);
        }
        if (!ids.isEmpty()) {
            SocketApi.getInstance().getReceipts(teamId, ids);
        }
    }

    /** Reports the messages read; their flag is set when the server answers (TeamReceiptRequestCache). */
    public static void saveReceiptList(List<IMMessage> messages) {
        List<LargeTeamMessageReceipt> receipts = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (IMMessage m : messages) {
            // One receipt per message, with this user's account and one timestamp shared by the
            // whole batch.
            receipts.add(new LargeTeamMessageReceipt(m.getSessionId(), String.valueOf(m.getServerId()), NimUIKit.getAccount(), now));
        }
        // The returned request id lets TeamReceiptRequestCache match the server's answer to these
        // messages.
        String requestId = SocketApi.getInstance().saveReceiptList(receipts);
        TeamReceiptRequestCache.getInstance().addToCache(requestId, messages);
    }

    /** The server has the receipt of this message. */
    public static void updateMessageStatus(IMMessage message) {
        Map<String, Object> ext = extension(message);
        ext.put(KEY_SAVED, true);
        message.setLocalExtension(ext);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    public static boolean isSaved(IMMessage message) {
        Map<String, Object> ext = message.getLocalExtension();
        return ext != null && Boolean.TRUE.equals(ext.get(KEY_SAVED));
    }

    public static AckData getTeamMsgAckData(IMMessage message) {
        Map<String, Object> ext = message.getLocalExtension();
        if (ext == null) {
            return new AckData(0, 0);
        }
        // A missing key reads as 0 through toInt.
        return new AckData(toInt(ext.get(KEY_ACK)), toInt(ext.get(KEY_TOTAL)));
    }

    public static void saveTeamMsgAckCount(IMMessage message, TeamMessageReceiptResponseDto dto) {
        Map<String, Object> ext = extension(message);
        ext.put(KEY_ACK, dto.getAck());
        ext.put(KEY_TOTAL, dto.getTotal());
        message.setLocalExtension(ext);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    private static Map<String, Object> extension(IMMessage message) {
        Map<String, Object> ext = message.getLocalExtension();
        // Always a fresh HashMap, so changes reach the message only through setLocalExtension.
        return ext == null ? new HashMap<>() : new HashMap<>(ext);
    }

    /**
     * Counts may be stored as any Number or as text. For example, 3.0 gives 3, "7" gives 7, and
     * null or "x" gives 0.
     */
    private static int toInt(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return o == null ? 0 : Integer.parseInt(o.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
