/*
 * Single-method callback that receives a record as a Gson JsonObject.
 */
package com.zenberix.log;

import com.google.gson.JsonObject;

public interface LocalRecordCallback {
    void onSuccess(JsonObject model);
}
