// Stand-in for the live room's websocket client library (lib.websocket.client.core, not to be had here): the client's listener.
package lib.websocket.client.core;

import okio.ByteString;

public interface WSListener {
    void onFailure(WebSocketClient webSocket, Throwable t);

    void onMessage(WebSocketClient webSocket, String text);

    void onMessage(WebSocketClient webSocket, ByteString bytes);

    void onClose(WebSocketClient webSocket);

    void onReconnect(WebSocketClient webSocket);

    void onStateChanged(WebSocketClient webSocket, WebSocketClient.State newState);

    void onSentMessageFailure(WebSocketClient webSocket, WSMessage message);
}
