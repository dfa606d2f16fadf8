package com.baijiahulian.common.networkv2;

/**
 * Reads a JSON answer into a model class; the Rx request manager parses every answer with it.
 */
public interface JsonAdapter {
    <T> T jsonStringToModel(Class<T> cls, String jsonStr);
}
