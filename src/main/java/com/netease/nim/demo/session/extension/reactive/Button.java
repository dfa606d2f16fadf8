/*
 * Serializable holder for one card button: a label, a color string, a bold flag and a key. Each
 * string starts empty, so its getter returns "" rather than null until a setter stores another
 * value.
 */
package com.netease.nim.demo.session.extension.reactive;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class Button implements Serializable{
    private String text = "";
    private String color = "";
    private boolean bold;
    private String key = "";

    public boolean getBold() {
        return bold;
    }

    public String getColor() {
        return color;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setText(String text) {
        this.text = text;
    }
}
