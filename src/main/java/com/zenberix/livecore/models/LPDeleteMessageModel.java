/*
 * Describes a delete_message event on a chat channel, as in the sample below: an id, the issuing
 * user (from) and the affected user, both parsed as LPUserModel.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPDeleteMessageModel extends LPDataModel {

    /**
     * channel : room:default
     * event : delete_message
     * from : {"id":"default.admin","number":"D10DA6C6","type":"admin",
     * "avatar":"","group":""}
     * id : 22e49a0e2df04acb8ecc06fb31331fc7
     * user : {"id":"default.teacher","number":"76061304","type":"teacher",
     * "avatar":"","group":""}
     */
    @SerializedName("channel")
    public String channel;

    /**
     * Id carried by the event, mapped from the JSON key id.
     */
    @SerializedName("id")
    public String id;

    @SerializedName("from")
    public LPUserModel from;

    @SerializedName("user")
    public LPUserModel user;
}
