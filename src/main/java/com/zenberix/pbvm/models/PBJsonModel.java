package com.zenberix.pbvm.models;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Serializable model holding one data field and a cache flag.
 */
public class PBJsonModel extends BaseDataModel implements Serializable {
    public JsonObject data;

    public boolean isCache;
}
