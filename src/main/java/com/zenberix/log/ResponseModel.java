/*
 * Gson can fill data from the data key of a response object.
 */
package com.zenberix.log;

import com.google.gson.JsonObject;

/**
 * 日志应答数据
 */
public class ResponseModel {
    public JsonObject data;
}
