/*
 * Collects string request parameters in a mutable map and provides shared media types for
 * plain-text, JSON and raw byte bodies.
 */
package com.valravia.android.zenberix_network.model;

import okhttp3.MediaType;

import java.util.HashMap;

public class OkParams {

    private HashMap<String, String> commonParams;

    public final static   MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    public final static   MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");

    public final static   MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");



    public OkParams(){
        init();
    }

    private void init(){
        commonParams = new HashMap<>();
    }

    /**
     * Returns the stored map itself, so changes made through it alter this object's parameters.
     */
    public HashMap<String, String> getParams(){
        return commonParams;
    }

    public void put(HashMap<String, String> params){
        // A null or empty map is ignored, and a key already present is overwritten by the incoming
        // value.
        if (params != null && !params.isEmpty()){
            commonParams.putAll(params);
        }
    }

    public void put(String key, String value){
        // Empty keys or values are dropped silently, while a null key or value throws
        // NullPointerException from isEmpty.
        if (key.isEmpty() || value.isEmpty()){
            return;
        }
        commonParams.put(key,value);
    }
}
