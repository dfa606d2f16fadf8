package com.zenberix.livecore.models;

/**
 * A broadcast key with its value (JSON text). Two models are equal when their keys are, so a list
 * of keys can whitelist broadcasts whatever their value.
 */
public class LPKVModel extends LPDataModel {
    public String key;
    public String value;

    public LPKVModel(String key) {
        this(key, null);
    }

    public LPKVModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof LPKVModel && key != null && key.equals(((LPKVModel) obj).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
