package com.zenberix.livecore.models;

import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * Carries unparsed JSON. isCache has no annotation and maps to the JSON key "isCache".
 */
public class LPJsonModel extends LPDataModel implements Serializable {
    public JsonElement data;
    public boolean isCache;
}
