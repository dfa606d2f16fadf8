/*
 * Gson model mapping the JSON key state to an int.
 */
package com.zenberix.log;

import com.google.gson.annotations.SerializedName;

public class LogStateModel {
    @SerializedName("state")
    int state;
}
