/*
 * Gson model of an HttpResponse whose "data" object is read into a SalvageTask; a missing "data"
 * key leaves data null.
 */
package com.ixtavan.lib.log.model;

import com.google.gson.annotations.SerializedName;

public class SalvageTaskModel extends HttpResponse {

    @SerializedName(value = "data")
    public SalvageTask data;

    public static class SalvageTask {

        /**
         * id, the time fields and status are primitives, so an absent key reads as 0 rather than
         * null.
         */
        @SerializedName(value = "id")
        public long id;
        @SerializedName(value = "unionId")
        public String unionId;
        @SerializedName(value = "appId")
        public String appId;
        @SerializedName(value = "deviceId")
        public String deviceId;
        @SerializedName(value = "beginTime")
        public long beginTime;
        @SerializedName(value = "endTime")
        public long endTime;
        @SerializedName(value = "addTime")
        public long addTime;
        @SerializedName(value = "status")
        public int status;
    }
}
