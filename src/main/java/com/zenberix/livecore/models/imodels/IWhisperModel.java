/*
 * Read-only view of a private message: sender, recipient, raw JSON data, online flag, time and
 * text.
 */
package com.zenberix.livecore.models.imodels;

import com.google.gson.JsonElement;

import java.util.Date;

public interface IWhisperModel {
    IUserModel getFrom();

    IUserModel getTo();

    JsonElement getData();

    boolean getOnline();

    Date getTimestamp();

    String getContent();
}
