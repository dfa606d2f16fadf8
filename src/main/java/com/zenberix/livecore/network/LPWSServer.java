package com.zenberix.livecore.network;

import android.content.Context;

import com.baijiahulian.common.networkv2.NetworkClient;
import com.google.gson.JsonObject;
import com.zenberix.livecore.models.LPDataModel;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.utils.LPFileLog;
import com.zenberix.livecore.utils.LPJsonUtils;
import com.zenberix.livecore.utils.LPLogger;
import com.zenberix.livecore.utils.UAUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import lib.websocket.client.core.WSListener;
import lib.websocket.client.core.WSMessage;
import lib.websocket.client.core.WebSocketClient;
import okio.ByteString;

public abstract class LPWSServer implements WSListener {

    protected static final String LP_WS_KEY_MESSAGE_TYPE = "message_type";
    protected WebSocketClient wsClient;

    /**
     * One listener per key; registering a key again replaces the earlier entry.
     */
    protected ConcurrentHashMap<String, ResponseListener> responseListeners = new ConcurrentHashMap<>();

    /**
     * Never null after construction, because setBackupIpAddrs turns a null argument into an empty
     * list.
     */
    private List<LPIpAddress> backupIpAddrs;  // 备用地址
    private int backupIndex = -1;  // 备用地址序号，-1表示未启用
    /**
     * Only onReconnect changes this, and setBackupIpAddrs resets the index but not this count.
     */
    private int reconnectCount = 0;  // 重连计数，连接5次主地址后使用备用地址进行重连

    public interface OnResponseModelListener<T> {
        void onResponseModel(T response);
    }

    public static class ResponseListener {
        public String responseKey;
        public Class clazz;
        public OnResponseModelListener listener;
    }

    /**
     * Shorter constructors forward with a null address, port 0 or no backup list; port 0 means the
     * address gets no ":port" suffix.
     */
    public LPWSServer(Context context) {
        this(context, null);
    }

    public LPWSServer(Context context, String serverAddress) {
        this(context, serverAddress, 0);
    }

    public LPWSServer(Context context, String serverAddress, int port) {
        this(context, serverAddress, port, null);
    }

    public LPWSServer(Context context, String serverAddress, List<LPIpAddress> backupIpAddrs) {
        this(context, serverAddress, 0, backupIpAddrs);
    }

    public LPWSServer(Context context, String serverAddress, int port, List<LPIpAddress> backupIpAddrs) {
        // The network client lives in the BJWSClient singleton, so only the first server built
        // creates it and later servers reuse it.
        if (BJWSClient.getInstance().getClient() == null) {
            NetworkClient client = new NetworkClient.NetworkClientBuilder()
                    .setHttpLogging(false)
                    .setCachePolicy(ZenberixDNS.getInstance().init(context))
                    .setTrustAll(false)
                    .build();
            BJWSClient.getInstance().initClient(client);
        }

        wsClient = new WebSocketClient(serverAddress, BJWSClient.getInstance().getClient());
        wsClient.setListener(this);

        if (port == 0) {
            wsClient.setAddress("wss://" + serverAddress);
        } else {
            wsClient.setAddress("wss://" + serverAddress + ":" + port);
        }

        setBackupIpAddrs(backupIpAddrs);
    }

    public void connect() {
        // The address is recomputed on every connect, so the choice between primary and backup
        // happens here.
        wsClient.setAddress(getCurrentIpAddress());
        wsClient.connect();
    }

    public void setAddress(String serverAddress) {
        wsClient.setAddress(serverAddress);
    }

    public void setAddress(String serverAddress, int port) {
        if (serverAddress.contains(":")) {
            wsClient.setAddress("wss://" + serverAddress);
        } else {
            wsClient.setAddress("wss://" + serverAddress + ":" + port);
        }
    }

    public void disconnect() {
        wsClient.disconnect();
    }

    protected HashMap<String, String> getHeaders(Context context) {
        HashMap<String, String> mCustomerHeaders = new HashMap<>();
        mCustomerHeaders.put("User-Agent", UAUtil.getUserAgent(context));
        return mCustomerHeaders;
    }

    public WebSocketClient.State getWSConnectionState() {
        return wsClient.getState();
    }

    @Override
    public abstract void onFailure(WebSocketClient webSocket, Throwable t);

    @Override
    public void onMessage(WebSocketClient webSocket, String text) {
        JsonObject body = LPJsonUtils.toJsonObject(text);
        // The frame must carry a message_type field; its value selects the listener, and frames
        // with no registered key are logged and dropped.
        String key = body.get(LP_WS_KEY_MESSAGE_TYPE).getAsString();
        ResponseListener listener = responseListeners.get(key);
        if (listener == null) {
            LPLogger.w("已被取消订阅:" + LPJsonUtils.toString(body));
            return;
        }

        Class clazz = listener.clazz;
        if (clazz == null) {
            return;
        }

        LPDataModel response = null;
        // LPJsonModel listeners receive the whole parsed body unchanged; every other class is
        // parsed from the body by LPJsonUtils.
        if (LPJsonModel.class.equals(clazz)) {
            response = new LPJsonModel();
            ((LPJsonModel) response).data = body;
        } else {
            response = (LPDataModel) LPJsonUtils.parseJsonObject(body, clazz);
        }

        if (listener.listener != null) {
            listener.listener.onResponseModel(response);
        }

        LPFileLog.d(LPWSServer.class, key);
    }

    @Override
    public void onMessage(WebSocketClient webSocket, ByteString bytes) {

    }

    @Override
    public void onClose(WebSocketClient webSocket) {

    }

    @Override
    public void onReconnect(WebSocketClient webSocket) {
        // For example, with 3 backups the index moves -1, 0, 1, 2, 0…; with none it stays -1.
        if (backupIpAddrs.size() > 0) {
            backupIndex = (backupIndex + 1) % backupIpAddrs.size(); // 此逻辑默认轮询备用地址
        }
        reconnectCount++;
    }

    @Override
    public void onStateChanged(WebSocketClient webSocket, WebSocketClient.State newState) {

    }

    @Override
    public void onSentMessageFailure(WebSocketClient webSocket, WSMessage message) {
        LPLogger.e("onSentMessageFailure:" + message.getMessage());
    }

    public <T> void registerResponseListenerAndModel(Class<T> clazz, OnResponseModelListener<T> listener, String key) {
        ResponseListener responseListener = new ResponseListener();
        responseListener.responseKey = key;
        responseListener.clazz = clazz;
        responseListener.listener = listener;
        // Keys are unique in the map, so a second registration for the same key silently replaces
        // the first.
        responseListeners.put(key, responseListener);
    }

    public <T> void unregisterResponseListener(String responseKey) {
        // After removal, frames with this key reach onMessage and are logged and dropped.
        responseListeners.remove(responseKey);
    }

    protected void sendLoginRequest(String bodyStr) {
        wsClient.sendMessage(bodyStr);
    }

    public void setClientName(String name) {
        wsClient.setClientName(name);
    }

    public String getCurrentIpAddress() {
        // For example, with 2 backups, the fifth reconnect callback sets the count to 5 and the
        // index to 0, so the first backup's url is returned.
        if (backupIpAddrs.size() == 0 || backupIndex < 0) {
            return wsClient.getAddress();
        } else if (reconnectCount < 5) { // 此逻辑默认主地址连接5次
            return wsClient.getAddress();
        } else {
            return backupIpAddrs.get(backupIndex).url;
        }
    }

    public void setBackupIpAddrs(List<LPIpAddress> backupIpAddrs) {
        // Copies the list so that later edits to the caller's list have no effect; the index
        // returns to -1 until the next reconnect callback.
        if (backupIpAddrs != null) {
            this.backupIpAddrs = new ArrayList<>(backupIpAddrs);
        } else {
            this.backupIpAddrs = new ArrayList<>();
        }
        backupIndex = -1;
    }

    protected void setCustomerHeaders(HashMap<String, String> customerHeaders) {
        wsClient.setCustomHeaders(customerHeaders);
    }
}
