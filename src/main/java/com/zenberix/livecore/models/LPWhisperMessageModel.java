/*
 * Private message between two users, mapped from JSON and read through IWhisperModel: sender and
 * receiver, text, raw data, send time and an online flag. Getters return fields unchanged, with
 * from and to exposed as IUserModel.
 */
package com.zenberix.livecore.models;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.imodels.IWhisperModel;

import java.util.Date;

public class LPWhisperMessageModel extends LPDataModel implements IWhisperModel{
    @SerializedName("online")
    public boolean isOnline;

    @SerializedName("from")
    public LPUserModel from;

    @SerializedName("to")
    public LPUserModel to;

    @SerializedName("content")
    public String content;

    /**
     * Kept as a raw JsonElement, so data of any shape passes through unparsed.
     */
    @SerializedName("data")
    public JsonElement data;

    /**
     * Mapped from the time key, not from timestamp.
     */
    @SerializedName("time")
    public Date timestamp;

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public JsonElement getData() {
        return data;
    }

    @Override
    public IUserModel getFrom() {
        return from;
    }

    @Override
    public boolean getOnline() {
        return isOnline;
    }

    @Override
    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public IUserModel getTo() {
        return to;
    }
}
