/*
 * Serializable header data for a card: a text plus start and end color strings. All three start
 * empty, so no getter returns null unless a setter was given null.
 */
package com.netease.nim.demo.session.extension.reactive;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class Head implements Serializable{
    /**
     * Start and end colors are stored as separate strings that are not checked or parsed here.
     */
    private String colorStart = "";
    private String text = "";
    private String colorEnd = "";


    public String getColorEnd() {
        return colorEnd;
    }

    public String getColorStart() {
        return colorStart;
    }

    public String getText() {
        return text;
    }

    public void setColorEnd(String colorEnd) {
        this.colorEnd = colorEnd;
    }

    public void setColorStart(String colorStart) {
        this.colorStart = colorStart;
    }

    public void setText(String text) {
        this.text = text;
    }
}
