// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Attachment and extension-map JSON round trips. */
final class Codec {
    private Codec() {}

    /** Built-in attachments rebuild from their own JSON; the app's go through the registered parser. */
    static MsgAttachment parse(String className, String json) {
        if (className == null || json == null) return null;
        if (className.startsWith("com.netease.nimlib.")) {
            try {
                Class<?> c = Class.forName(className);
                Object a = c.getConstructor().newInstance();
                c.getMethod("fromJson", JSONObject.class).invoke(a, new JSONObject(json));
                return (MsgAttachment) a;
            } catch (Exception e) {
                return null;
            }
        }
        return Store.parser == null ? null : Store.parser.parse(json);
    }

    static MsgAttachment copy(MsgAttachment a, boolean send) {
        if (a == null) return null;
        if (!a.getClass().getName().startsWith("com.netease.nimlib.") && Store.parser == null) return a;
        MsgAttachment c = parse(a.getClass().getName(), a.toJson(send));
        return c != null ? c : a;
    }

    static Map<String, Object> copyMap(Map<String, Object> m) {
        return m == null ? null : new HashMap<>(m);
    }

    static String mapToJson(Map<String, Object> m) {
        return m == null ? null : new JSONObject(m).toString();
    }

    static Map<String, Object> jsonToMap(String json) {
        if (json == null) return null;
        try {
            return toMap(new JSONObject(json));
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    private static Map<String, Object> toMap(JSONObject o) {
        Map<String, Object> m = new HashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            m.put(k, plain(o.opt(k)));
        }
        return m;
    }

    private static Object plain(Object v) {
        if (v instanceof JSONObject) return toMap((JSONObject) v);
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) l.add(plain(a.opt(i)));
            return l;
        }
        return v == JSONObject.NULL ? null : v;
    }
}
