/*
 * Maps the cloud_record JSON: options and value parse into the two nested static classes, whose
 * unannotated fields keep their JSON names as they stand.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * cloud_record broadcast: value.status 1 records, 0 stops.
 */
public class LPCloudRecordModel extends LPDataModel {
    @SerializedName("options")
    public LPRecordOptionModel options;
    @SerializedName("value")
    public LPRecordValueModel value;

    public static class LPRecordOptionModel {
        public boolean all;
        public boolean cache;
    }

    public static class LPRecordValueModel {
        public boolean is_sdk;
        public int status;
    }
}
