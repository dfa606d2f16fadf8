/*
 * Wraps a raw JSON object payload together with an isCache flag.
 */
package com.zenberix.livecore.models;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class LPJsonModel extends LPDataModel implements Serializable {
    public JsonObject data;
    public boolean isCache;
}
