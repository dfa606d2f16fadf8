/*
 * A replayed signal with one extra field, a presenter id, which stays null until setPresenterId is
 * called.
 */
package com.zenberix.sae.signal;

public class PresenterChangeSignal extends Signal {
    private String presenterId;

    public void setPresenterId(String presenterId) {
        this.presenterId = presenterId;
    }

    public String getPresenterId() {
        return presenterId;
    }

    public PresenterChangeSignal(String content, int time, String type) {
        super(content, time, type);
    }
}
