// Stand-in for the live room's websocket client library (lib.websocket.client.core, not to be had here): an OkHttp
// websocket that queues frames sent while offline and sends them once connected. Frames arrive on OkHttp's thread.
package lib.websocket.client.core;

import com.baijiahulian.common.networkv2.NetworkClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * Wraps one OkHttp websocket at a time behind an Offline, Connecting, Connected state that connect
 * and disconnect drive and every change reports to the listener. connect starts only from Offline
 * and reports a reconnect once a socket has opened before, while a close or failure from a socket
 * that disconnect or a later connect has replaced is ignored. sendMessage always queues, and flush
 * sends queued frames in order, stopping at the first refused one and leaving it queued.
 */
public class WebSocketClient {

    public enum State { Offline, Connecting, Connected }

    private final OkHttpClient client;
    private final ConcurrentLinkedQueue<WSMessage> messageQueue = new ConcurrentLinkedQueue<>();
    private final Map<String, String> customHeaders = new HashMap<>();
    private String address;
    private String clientName;
    private WSListener listener;
    private volatile State state = State.Offline;
    private WebSocket webSocket;
    private boolean everConnected;

    public WebSocketClient(String address, NetworkClient networkClient) {
        this.address = address;
        this.client = networkClient != null ? networkClient.getClient() : new OkHttpClient();
    }

    public void setListener(WSListener listener) { this.listener = listener; }
    public void setAddress(String address) { this.address = address; }
    public String getAddress() { return address; }
    public void setClientName(String clientName) { this.clientName = clientName; }
    public String getClientName() { return clientName; }
    public State getState() { return state; }
    public ConcurrentLinkedQueue<WSMessage> getMessageQueue() { return messageQueue; }

    public void setCustomHeaders(Map<String, String> headers) {
        customHeaders.clear();
        if (headers != null) customHeaders.putAll(headers);
    }

    public synchronized void connect() {
        if (state != State.Offline) return;
        if (everConnected && listener != null) listener.onReconnect(this);
        setState(State.Connecting);
        Request.Builder builder = new Request.Builder().url(address);
        for (Map.Entry<String, String> h : customHeaders.entrySet()) builder.header(h.getKey(), h.getValue());
        webSocket = client.newWebSocket(builder.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                everConnected = true;
                setState(State.Connected);
                flush();
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                if (listener != null) listener.onMessage(WebSocketClient.this, text);
            }

            @Override
            public void onMessage(WebSocket ws, ByteString bytes) {
                if (listener != null) listener.onMessage(WebSocketClient.this, bytes);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                if (ws != webSocket) return;
                setState(State.Offline);
                if (listener != null) listener.onClose(WebSocketClient.this);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                if (ws != webSocket) return;
                setState(State.Offline);
                if (listener != null) listener.onFailure(WebSocketClient.this, t);
            }
        });
    }

    public synchronized void disconnect() {
        WebSocket ws = webSocket;
        webSocket = null;
        if (ws != null) ws.close(1000, "disconnect");
        setState(State.Offline);
    }

    /** Sends now when connected; otherwise the frame waits in the queue until the next connect. */
    public void sendMessage(String text) {
        messageQueue.add(new WSMessage(text));
        if (state == State.Connected) flush();
    }

    private synchronized void flush() {
        WSMessage m;
        while (webSocket != null && (m = messageQueue.peek()) != null) {
            if (!webSocket.send(m.getMessage())) {
                if (listener != null) listener.onSentMessageFailure(this, m);
                return;
            }
            messageQueue.poll();
        }
    }

    private void setState(State newState) {
        if (state == newState) return;
        state = newState;
        if (listener != null) listener.onStateChanged(this, newState);
    }
}
