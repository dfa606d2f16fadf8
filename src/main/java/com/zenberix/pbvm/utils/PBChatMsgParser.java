/*
 * Parses one message at a time into type, key, url and name fields that the getters then read.
 * Each parseMessage call resets these fields, so one parser can be reused for many messages.
 */
package com.zenberix.pbvm.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Classifies a playback chat message, given as "[...]": an emoji of the built-in set ("[wx]",
 * "[emoji:wx]"), a named emoji ("[emoji:name|url]"), an image ("[img:url]"), else text.
 * getType(): 0 text, 1 emoji, 2 named emoji, 3 image.
 */
public class PBChatMsgParser {
    public static final int MESSAGE_TYPE_TEXT = 0;
    public static final int MESSAGE_TYPE_EMOJI = 1;
    public static final int MESSAGE_TYPE_EMOJI_WITH_NAME = 2;
    public static final int MESSAGE_TYPE_IMG = 3;

    private static final List<String> EMOJI_KEYS = Arrays.asList("wx", "hk", "dy", "pz", "hx", "dk",
            "tp", "yw", "jy", "lh", "cb", "fz", "yu", "se", "wy", "sh");

    private int type = MESSAGE_TYPE_TEXT;
    private String key;
    private String url;
    private String name;

    public void parseMessage(String message) {
        type = MESSAGE_TYPE_TEXT;
        key = null;
        url = null;
        name = null;
        // A null message, one shorter than two characters, or one not wrapped in brackets stays
        // text with all fields null.
        if (message == null || message.length() < 2 || !message.startsWith("[") || !message.endsWith("]")) {
            return;
        }
        String body = message.substring(1, message.length() - 1);
        if (body.startsWith("emoji:")) {
            // Everything between "emoji:" and the first "|" is the name, also used as the key, and
            // the rest is the url. E.g. "[emoji:ok|u]" gives name and key "ok" and url "u".
            if (body.contains("|")) {
                type = MESSAGE_TYPE_EMOJI_WITH_NAME;
                name = body.substring(6, body.indexOf("|"));
                key = name;
                url = body.substring(body.indexOf("|") + 1);
            } else if (EMOJI_KEYS.contains(body.substring(6))) {
                type = MESSAGE_TYPE_EMOJI;
                key = body.substring(6);
            }
        } else if (body.startsWith("img:")) {
            type = MESSAGE_TYPE_IMG;
            url = body.substring(4);
        } else if (EMOJI_KEYS.contains(body)) {
            type = MESSAGE_TYPE_EMOJI;
            key = body;
        }
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
