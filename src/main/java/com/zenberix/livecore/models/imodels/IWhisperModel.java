package com.zenberix.livecore.models.imodels;

import com.google.gson.JsonObject;

import java.util.Date;

/**
 * Read-only view of a message from one user to another, with raw JSON data.
 */
public interface IWhisperModel {
    IUserModel getFrom();

    IUserModel getTo();

    JsonObject getData();

    boolean getOnline();

    Date getTimestamp();

    String getContent();
}
