package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The chat as one list (message_send_list), replacing what is shown.
 */
public class PBMessageListModel extends LPResRoomModel {
    @SerializedName("message_list")
    public List<PBMessageModel> pbMessageModels;
}
