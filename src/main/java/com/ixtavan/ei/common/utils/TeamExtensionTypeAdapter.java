/*
 * Gson adapter that reads any JSON value into plain Java objects. Arrays become ArrayLists and
 * objects LinkedTreeMaps, with read recursing for each element. Scalars map to String, Boolean,
 * null or a number typed by its literal. write emits nothing, so the adapter is only useful for
 * reading.
 */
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

public class TeamExtensionTypeAdapter extends TypeAdapter<Object> {
    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        //do nothing
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(read(in));
                }
                in.endArray();
                return list;

            case BEGIN_OBJECT:
                // LinkedTreeMap keeps keys in the order they appear in the JSON.
                Map<String, Object> map = new LinkedTreeMap<>();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;

            case STRING:
                return in.nextString();

            case NUMBER:
                // Reading the number as a string keeps its literal form, which decides the
                // resulting type.
                String numStr = in.nextString();
                // A decimal point or exponent yields a Double, e.g. 1.5 stays 1.5 and 2e3 becomes
                // 2000.0.
                if (numStr.contains(".") || numStr.contains("e")
                        || numStr.contains("E")) {
                    return Double.parseDouble(numStr);
                }

                // Whole numbers within the int range become Integer (42 gives Integer 42), larger
                // ones Long (3000000000); beyond the long range parseLong throws
                // NumberFormatException.
                if (Long.parseLong(numStr) <= Integer.MAX_VALUE && Long.parseLong(numStr) >= Integer.MIN_VALUE) {
                    return Integer.parseInt(numStr);
                }
                return Long.parseLong(numStr);

            case BOOLEAN:
                return in.nextBoolean();

            case NULL:
                in.nextNull();
                return null;

            default:
                // Name, end and end-of-document tokens cannot start a value at this point.
                throw new IllegalStateException();
        }
    }
}
