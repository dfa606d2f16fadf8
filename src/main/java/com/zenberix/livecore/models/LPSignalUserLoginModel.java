/*
 * Extends the user model with login extras: the app version, a device id, and an integer group
 * read from the group key.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPSignalUserLoginModel extends LPUserModel {

    /**
     * app_version : 1.3.10
     * did : cxwlgm9wz5uj0000
     */

    @SerializedName("app_version")
    public String appVersion;

    @SerializedName("did")
    public String deviceId;

    @SerializedName("group")
    public int groupId;


}
