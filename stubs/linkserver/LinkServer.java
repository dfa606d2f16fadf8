// Stand-in for the app's link server (the speech and read-receipt websocket that common/socket talks to): a small
// websocket server on this machine at ws://localhost:<ei.link.port>/link, speaking the app's frames (a 4-byte
// big-endian header length, a common.Headers {cmd, requestId}, then the protobuf body) and answering with the
// same cmd and requestId plus code ("0" = success) and msg.
// - /link/login takes "Bearer <token>" and holds only the token the backend stand-in last signed in
//   (SignInBackend); any other is refused and the connection closed. Every other cmd needs a login first.
// - /teamMessageReceipt/*: receipts are kept per team message as they are saved; counts and details are
//   answered from them and the team's members in the IM stand-in (total = members less the sender).
// - /audio/transcribe: there is no speech engine here. The stand-in engine reads the audio at audioUrl (an
//   unreadable one is refused) and answers a marker text naming itself with the audio's length and size,
//   first as a pending sentence, then completed.
// Stopping closes every connection with code 4000 ("try again"), as a server restart does, and forgets the
// receipts (it keeps them in memory only).
package linkserver;

import com.netease.nimlib.sdk.StandInIM;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import common.Headers;
import common.LoginRequest;
import common.LoginResponse;
import common.LogoutResponse;
import common.Ping;
import common.Pong;
import jalnedex.TeamMessageReceiptDetailRequestDto;
import jalnedex.TeamMessageReceiptDetailResponseDto;
import jalnedex.TeamMessageReceiptRequestDto;
import jalnedex.TeamMessageReceiptResponseDto;
import jalnedex.TeamMessageReceiptResponseMap;
import jalnedex.TeamMessageReceiptSaveListRequest;
import jalnedex.TeamMessageReceiptSaveListResponse;
import jalnedex.TeamMessageReceiptSaveRequest;
import speech.AudioRequest;
import speech.AudioResponse;

public final class LinkServer {

    /** How long a login holds without a ping, as told in each pong. */
    static final long SESSION_MILLIS = 3 * 60 * 1000L;
    private static Server instance;
    /** team id + "/" + message id → reader → receipt time */
    private static final Map<String, Map<String, Long>> receipts = new ConcurrentHashMap<>();

    private LinkServer() {
    }

    /**
     * Starts the server once, on the port of the setting ei.link.port, or on a free port that then becomes
     * the setting (the app's speechUrl reads it); returns its URL.
     */
    public static synchronized String start() {
        if (instance == null) {
            int port = Integer.getInteger("ei.link.port", 0);
            if (port == 0) {
                try (ServerSocket s = new ServerSocket(0)) {
                    port = s.getLocalPort();
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
                System.setProperty("ei.link.port", String.valueOf(port));
            }
            // the port a stopped server held can take a moment to come free: a server that could not listen is tried again
            for (int attempt = 1; ; attempt++) {
                instance = new Server(port);
                instance.start();
                try {
                    instance.started.await(5, TimeUnit.SECONDS);
                    if (instance.failed == null) break;
                    if (attempt == 20) throw new IllegalStateException("the link stand-in can't listen on " + port, instance.failed);
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return "ws://localhost:" + Integer.getInteger("ei.link.port") + "/link";
    }

    /** Closes every connection with 4000 and stops; start() opens it again on the same port. */
    public static synchronized void stop() throws InterruptedException {
        if (instance != null) {
            List<WebSocket> open = new ArrayList<>(instance.getConnections());
            for (WebSocket c : open) c.close(4000, "server restarting");
            instance.stop(2000);
            // a stopped server's sockets close, also where its close frame found no time to go out: no link to it stays open
            for (WebSocket c : open) c.closeConnection(4000, "server restarting");
            instance = null;
            receipts.clear();
        }
    }

    /** The accounts logged in now, one entry per connection. */
    public static List<String> loggedIn() {
        Server s = instance;
        List<String> out = new ArrayList<>();
        if (s != null) for (WebSocket c : s.getConnections()) if (c.getAttachment() != null) out.add(((Session) c.getAttachment()).account);
        return out;
    }

    /** The cmds each account sent since it logged in, in order (pings included). */
    public static List<String> cmdsOf(String account) {
        Server s = instance;
        List<String> out = new ArrayList<>();
        if (s != null) for (WebSocket c : s.getConnections()) {
            Session session = c.getAttachment();
            if (session != null && session.account.equals(account)) synchronized (session.cmds) {
                out.addAll(session.cmds);
            }
        }
        return out;
    }

    private static final class Session {
        final String account;
        final List<String> cmds = new ArrayList<>();

        Session(String account) {
            this.account = account;
        }
    }

    private static final class Server extends WebSocketServer {
        private final CountDownLatch started = new CountDownLatch(1);
        private volatile Exception failed;

        Server(int port) {
            super(new InetSocketAddress("localhost", port));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            if (!"/link".equals(handshake.getResourceDescriptor())) conn.close(1008, "no such path");
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failed = ex;
                started.countDown();
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            conn.close(1003, "frames are binary");
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer frame) {
            byte[] all = new byte[frame.remaining()];
            frame.get(all);
            Map<String, String> in;
            byte[] body;
            try {
                int length = ByteBuffer.wrap(all, 0, 4).getInt();
                in = Headers.parseFrom(ByteString.copyFrom(all, 4, length)).getHeadersMap();
                body = java.util.Arrays.copyOfRange(all, 4 + length, all.length);
            } catch (Exception e) {
                conn.close(1007, "bad frame");
                return;
            }
            String cmd = in.getOrDefault("cmd", "");
            String requestId = in.getOrDefault("requestId", "");
            Session session = conn.getAttachment();
            try {
                if ("/link/login".equals(cmd)) {
                    login(conn, requestId, LoginRequest.parseFrom(body).getToken());
                    return;
                }
                if (session == null) {
                    answer(conn, cmd, requestId, "401", "not logged in", null);
                    return;
                }
                synchronized (session.cmds) {
                    session.cmds.add(cmd);
                }
                switch (cmd) {
                    case "/link/ping":
                        Ping.parseFrom(body);
                        long now = System.currentTimeMillis();
                        answer(conn, cmd, requestId, "0", "", Pong.newBuilder().setTimestamp(now).setExpireTime(now + SESSION_MILLIS).build());
                        break;
                    case "/link/logout":
                        conn.setAttachment(null);
                        answer(conn, cmd, requestId, "0", "", LogoutResponse.newBuilder().build());
                        break;
                    case "/teamMessageReceipt/saveList":
                        for (TeamMessageReceiptSaveRequest r : TeamMessageReceiptSaveListRequest.parseFrom(body).getMessageReceiptListList()) {
                            receipts.computeIfAbsent(r.getTeamImId() + "/" + r.getMessageId(), k -> Collections.synchronizedMap(new LinkedHashMap<>()))
                                    .putIfAbsent(r.getFromImCode(), r.getReceiptTime());
                        }
                        answer(conn, cmd, requestId, "0", "", TeamMessageReceiptSaveListResponse.newBuilder().setStatus(true).build());
                        break;
                    case "/teamMessageReceipt/getReceiptCount": {
                        TeamMessageReceiptRequestDto r = TeamMessageReceiptRequestDto.parseFrom(body);
                        List<String> members = StandInIM.teamMembers(r.getTeamImId());
                        TeamMessageReceiptResponseMap.Builder map = TeamMessageReceiptResponseMap.newBuilder();
                        for (String id : r.getMessageIdsList()) {
                            map.putTeamMessageReceiptResponseMap(id, TeamMessageReceiptResponseDto.newBuilder()
                                    .setAck(readers(r.getTeamImId(), id).size())
                                    .setTotal(Math.max(0, members.size() - 1)).build());
                        }
                        answer(conn, cmd, requestId, "0", "", map.build());
                        break;
                    }
                    case "/teamMessageReceipt/getReceiptDetail": {
                        TeamMessageReceiptDetailRequestDto r = TeamMessageReceiptDetailRequestDto.parseFrom(body);
                        List<String> acks = readers(r.getTeamImId(), r.getMessageId());
                        List<String> noAcks = new ArrayList<>(StandInIM.teamMembers(r.getTeamImId()));
                        noAcks.removeAll(acks);
                        noAcks.remove(session.account); // the sender asks about its own message
                        answer(conn, cmd, requestId, "0", "", TeamMessageReceiptDetailResponseDto.newBuilder()
                                .addAllAcks(acks).addAllNoAcks(noAcks).build());
                        break;
                    }
                    case "/audio/transcribe":
                        transcribe(conn, cmd, requestId, AudioRequest.parseFrom(body));
                        break;
                    default:
                        answer(conn, cmd, requestId, "404", "no such cmd: " + cmd, null);
                }
            } catch (Exception e) {
                answer(conn, cmd, requestId, "500", String.valueOf(e), null);
            }
        }

        private void login(WebSocket conn, String requestId, String token) {
            String signedIn = backend.SignInBackend.token();
            if (signedIn == null || !("Bearer " + signedIn).equals(token)) {
                answer(conn, "/link/login", requestId, "401", "token refused", LoginResponse.newBuilder().build());
                conn.close(1008, "token refused");
                return;
            }
            conn.setAttachment(new Session(backend.SignInBackend.IM_CODE));
            answer(conn, "/link/login", requestId, "0", "", LoginResponse.newBuilder().build());
        }

        /** The stand-in engine (see the top of this file). */
        private void transcribe(WebSocket conn, String cmd, String requestId, AudioRequest r) throws Exception {
            long size = 0;
            try (InputStream in = new URL(r.getAudioUrl()).openStream()) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) size += n;
            } catch (Exception e) {
                answer(conn, cmd, requestId, "1002", "audio not readable: " + r.getAudioUrl(), null);
                return;
            }
            String text = "[link stand-in, no speech engine] " + Math.max(1, r.getDuration() / 1000) + " s of audio, " + size + " bytes";
            AudioResponse.Builder b = AudioResponse.newBuilder().setRequestId(requestId).setMsgId(r.getMsgId()).setCode(0);
            answer(conn, cmd, requestId, "0", "", b.setPendingSentence(text).setCompleted(false).build());
            answer(conn, cmd, requestId, "0", "", b.setPendingSentence("").addFixedSentences(text).setCompleted(true).build());
        }

        private static List<String> readers(String teamId, String messageId) {
            Map<String, Long> m = receipts.get(teamId + "/" + messageId);
            if (m == null) return new ArrayList<>();
            synchronized (m) {
                return new ArrayList<>(m.keySet());
            }
        }

        private static void answer(WebSocket conn, String cmd, String requestId, String code, String msg, MessageLite body) {
            byte[] head = Headers.newBuilder().putHeaders("cmd", cmd).putHeaders("requestId", requestId)
                    .putHeaders("code", code).putHeaders("msg", msg).build().toByteArray();
            byte[] b = body == null ? new byte[0] : body.toByteArray();
            if (conn.isOpen()) conn.send(ByteBuffer.allocate(4 + head.length + b.length).putInt(head.length).put(head).put(b).array());
        }
    }
}
