/*
 * Key and value pair used as a queue entry by the player error logger: the key is the timestamp
 * string under which the JSON value is stored.
 */
package com.zenberix.log;

import com.google.gson.JsonObject;

public class PlayerErrorLogItem {
    private String key;
    private JsonObject value;

    PlayerErrorLogItem() {
    }

    public String getKey() {
        return key;
    }

    public JsonObject getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(JsonObject value) {
        this.value = value;
    }
}
