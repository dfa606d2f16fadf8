package com.netease.nim.demo.session.extension.reactive;

import java.io.Serializable;

/**
 * One row of a card's table: a key and its value.
 */
public class ContentTable implements Serializable {
    private String key = "";
    private String value = "";

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
