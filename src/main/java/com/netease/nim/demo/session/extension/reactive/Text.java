/*
 * Serializable styled text: the string itself plus a color, an alignment, a bold flag and a size.
 * The strings start empty and the size starts at 0.
 */
package com.netease.nim.demo.session.extension.reactive;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class Text implements Serializable {
    private String color = "";
    private boolean bold;
    private float size;
    private String text = "";
    private String align = "";

    public String getAlign() {
        return align;
    }

    public boolean getBold() {
        return bold;
    }

    public String getColor() {
        return color;
    }

    public float getSize() {
        return size;
    }

    public String getText() {
        return text;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * The parameter is an int but the field is a float, so only whole sizes can be set. For
     * example, setSize(14) makes getSize() return 14.0f.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public void setText(String text) {
        this.text = text;
    }
}
