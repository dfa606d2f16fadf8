package com.ixtavan.ei.common.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads any JSON value into List, Map, String, Integer, Long, Double, Boolean or null. Writing
 * emits nothing.
 */
public class TeamExtensionTypeAdapter extends TypeAdapter<Object> {
    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        //do nothing
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        JsonToken token = in.a0();
        switch (token) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.a();
                while (in.z()) {
                    list.add(read(in));
                }
                in.k();
                return list;

            case BEGIN_OBJECT:
                // LinkedTreeMap keeps keys in the order they were read.
                Map<String, Object> map = new LinkedTreeMap<>();
                in.c();
                while (in.z()) {
                    map.put(in.S(), read(in));
                }
                in.t();
                return map;

            case STRING:
                return in.W();

            case NUMBER:
                String numStr = in.W();
                // "1.5" or "1e3" become Double, "42" becomes Integer, and "3000000000" becomes
                // Long.
                if (numStr.contains(".") || numStr.contains("e")
                        || numStr.contains("E")) {
                    return Double.parseDouble(numStr);
                }

                if (Long.parseLong(numStr) <= Integer.MAX_VALUE) {
                    return Integer.parseInt(numStr);
                }
                return Long.parseLong(numStr);

            case BOOLEAN:
                return in.I();

            case NULL:
                in.U();
                return null;

            default:
                // Any other token where a value is expected fails.
                throw new IllegalStateException();
        }
    }
}
