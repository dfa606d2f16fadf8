// Stand-in for the live room's websocket client library (lib.websocket.client.core, not to be had here): one queued text frame.
package lib.websocket.client.core;

public class WSMessage {
    private final String message;

    public WSMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
