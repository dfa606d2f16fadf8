package com.ixtavan.ei.common.socket;

import com.google.protobuf.MessageLite;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.common.user.CurrentUserInfo;
import com.ixtavan.ei.library.http.BackendEnv;
import com.ixtavan.ei.message.IMLoginServiceImpl;
import com.netease.nimlib.sdk.StandInIM;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.UUID;

import common.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/** Signs in through the backend stand-in (its SMS code), so the link server takes the token; a peer's link client. */
public final class LinkTesting {
    private LinkTesting() {
    }

    /** Signs the backend's account (ei10001) in with a code the backend "texted", then into the IM. */
    public static String signIn() throws Exception {
        // The backend must be running before the posts. The check step reads back the code that
        // the send step produced, so the two posts must go in this order.
        backend.LocalBackend.start();
        post("ei-sms/m/sms/sendVerificationCode", "");
        post("ei-sms/m/sms/checkVerificationCode", "verificationCode=" + backend.SignInBackend.lastCode());
        // The user is built from the backend's fixed account fields, so the app and the backend
        // agree on who signed in.
        CurrentUserInfo user = new CurrentUserInfo();
        user.setImCode(backend.SignInBackend.IM_CODE);
        user.setName(backend.SignInBackend.NAME);
        user.setName_bj(backend.SignInBackend.NAME);
        user.setDisplayNumber(backend.SignInBackend.DISPLAY_NUMBER);
        // AuthManager gets the backend's token before the IM login starts; the link server later
        // checks this token.
        AuthManager.getInstance().login(backend.SignInBackend.token(), user);
        new IMLoginServiceImpl().startIMLogin(RuntimeEnvironment.getApplication());
        Waits.until(() -> backend.SignInBackend.IM_CODE.equals(StandInIM.loggedInAccount()));
        return backend.SignInBackend.token();
    }

    private static void post(String path, String form) throws Exception {
        // Each path is appended to the host URL as given.
        HttpURLConnection c = (HttpURLConnection) new URL(BackendEnv.getInstance().getHOST().getURL() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the whole response lets the request finish before the next one starts.
        // HttpURLConnection throws on an error status here, which fails the test at the failing
        // step.
        c.getInputStream().readAllBytes();
    }

    /** Another device on the link: logs in with a token, sends frames, keeps the cmds of the answers. */
    public static final class Peer {
        /**
         * Filled on OkHttp's listener thread and read by the test thread, hence a copy-on-write
         * list. Each entry is "cmd code", or "bad frame" when the headers don't parse.
         */
        public final List<String> answers = new CopyOnWriteArrayList<>();
        private final WebSocket socket;

        public Peer(String token) {
            socket = new OkHttpClient().newWebSocket(new Request.Builder().url(BackendEnv.getInstance().getHOST().getSpeechUrl()).build(),
                    new WebSocketListener() {
                        @Override
                        public void onMessage(WebSocket webSocket, ByteString bytes) {
                            byte[] all = bytes.toByteArray();
                            // The first 4 bytes give the header length n, so the headers span
                            // bytes 4 to 4+n. The body after them is not read.
                            int n = ByteBuffer.wrap(all, 0, 4).getInt();
                            try {
                                Headers h = Headers.parseFrom(ByteString.of(all, 4, n).toByteArray());
                                answers.add(h.getHeadersOrDefault("cmd", "") + " " + h.getHeadersOrDefault("code", ""));
                            } catch (Exception e) {
                                answers.add("bad frame");
                            }
                        }
                    });
            // The login is the first frame sent; OkHttp queues frames sent before the socket
            // opens.
            send("/link/login", common.LoginRequest.newBuilder().setToken("Bearer " + token).build());
        }

        public void send(String cmd, MessageLite body) {
            // Every frame carries a fresh random requestId next to its cmd.
            byte[] head = Headers.newBuilder().putHeaders("cmd", cmd).putHeaders("requestId", UUID.randomUUID().toString()).build().toByteArray();
            byte[] b = body.toByteArray();
            // Example: a 40-byte header and a 10-byte body give a buffer of 4 + 40 + 10 = 54
            // bytes, which starts with the int 40.
            socket.send(ByteString.of(ByteBuffer.allocate(4 + head.length + b.length).putInt(head.length).put(head).put(b).array()));
        }

        public void close() {
            // 1000 is the WebSocket normal-closure code.
            socket.close(1000, "done");
        }
    }
}
