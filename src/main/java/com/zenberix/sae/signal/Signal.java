package com.zenberix.sae.signal;

/**
 * One recorded room message: its JSON text, its time in the video (seconds; -1 before the start)
 * and its message type.
 */
public class Signal {
    private final String content;
    private final int time;
    private final String type;

    public Signal(String content, int time, String type) {
        this.content = content;
        this.time = time;
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public int getTime() {
        return time;
    }

    public String getType() {
        return type;
    }
}
