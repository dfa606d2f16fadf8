/*
 * Keeps one shared Gson, built once in the static initializer, and a JsonParser, and wraps them in
 * parse and serialize helpers. The builder registers adapters that read the room enums from
 * integer codes, turn second-based timestamps into Date, accept numbers or strings for int and
 * numbers or booleans for boolean, and read the LPShortResult response envelope. Every helper,
 * including the JsonAdapter for the network layer, uses this same instance. An adapter registered
 * here therefore changes all of them.
 */
package com.zenberix.livecore.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPShortResult;
import com.zenberix.livecore.wrapper.LPPlayerType;

import com.baijiahulian.common.networkv2.JsonAdapter;

import java.lang.reflect.Type;
import java.util.Date;

public class LPJsonUtils {

    private static final String TAG = "LPJsonUtils";

    /**
     * Assigned in the static block below, which runs before any static method of this class can be
     * called.
     */
    public static Gson gson;

    public static <T> T parseJsonObject(JsonObject jsonObject, Class<T> t) {
        return gson.fromJson(jsonObject, t);
    }

    public static <T> T parseString(String jsonString, Type t) {
        // A null string or type returns null. A failure of type JsonSyntaxException is logged with the whole input
        // and rethrown.
        if (jsonString == null || t == null) return null;
        try {
            return gson.fromJson(jsonString, t);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "catch exception when format json str:" + jsonString);
            throw e;
        }
    }

    /**
     * Serializes with the shared gson and parses the text back into a tree, so registered
     * serializers such as enum codes and second-based dates shape the result. The top-level value
     * must be an array, or getAsJsonArray throws.
     */
    public static JsonArray toJsonArray(Object object) {
        return jsonParser.parse(toString(object)).getAsJsonArray();
    }

    public static JsonObject toJsonObject(Object object) {
        return jsonParser.parse(toString(object)).getAsJsonObject();
    }

    public static String toString(Object object) {
        // A null object becomes an empty string, not the text null.
        if (object == null) return "";
        return gson.toJson(object);
    }

    public static JsonObject toJsonObject(String jsonString) {
        // Throws if the top-level value of the string is not a JSON object.
        return jsonParser.parse(jsonString).getAsJsonObject();
    }

    /**
     * Unlike the Type overload, this one has no null check and no logging.
     */
    public static <T> T parseString(String jsonString, Class<T> classOfT) {
        return gson.fromJson(jsonString, classOfT);
    }

    /**
     * Scans values() and returns the constant whose getType equals the integer code, null when
     * none matches; writing emits that code. The link, media, room, user and speak state readers
     * below follow the same pattern.
     */
    private static class LPGiftSerializer implements JsonDeserializer<LPConstants.LPGiftType>, JsonSerializer<LPConstants.LPGiftType> {

        @Override
        public LPConstants.LPGiftType deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            for (LPConstants.LPGiftType giftType : LPConstants.LPGiftType.values()) {
                if (json.getAsInt() == giftType.getType()) {
                    return giftType;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(LPConstants.LPGiftType s, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(s.getType());
        }
    }

    private static class LPDateDeserializer implements JsonDeserializer<Date>, JsonSerializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            // Dates travel as whole seconds: 90 becomes a Date at 90000 ms. Writing divides with
            // truncation, so a Date at 90500 ms is written as 90.
            return new Date(json.getAsLong() * 1000L);
        }

        @Override
        public JsonElement serialize(Date src, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(src.getTime() / 1000L);
        }
    }

    private static class LPShortResultDeserializer implements JsonDeserializer<LPShortResult> {

        @Override
        public LPShortResult deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {

            JsonObject o = json.getAsJsonObject();
            LPShortResult result = new LPShortResult();
            // code is required: when it is absent, get returns null and getAsInt fails.
            result.errNo = o.get("code").getAsInt();
            // msg wins when both msg and message are present.
            if (o.has("msg")) {
                result.message = o.get("msg").getAsString();
            } else if (o.has("message")) {
                result.message = o.get("message").getAsString();
            }
            // data stays an unparsed element, null when absent, so the caller can parse it into
            // whatever type it needs.
            result.data = o.get("data");

            return result;
        }
    }

    private static class LPLinkTypeDeserializer implements JsonDeserializer<LPConstants.LPLinkType>, JsonSerializer<LPConstants.LPLinkType> {

        @Override
        public LPConstants.LPLinkType deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            for (LPConstants.LPLinkType linkType : LPConstants.LPLinkType.values()) {
                if (json.getAsInt() == linkType.getType()) {
                    return linkType;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(LPConstants.LPLinkType s, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(s.getType());
        }
    }

    private static class LPMediaTypeDeserializer implements JsonDeserializer<LPConstants.LPMediaType>, JsonSerializer<LPConstants.LPMediaType> {

        @Override
        public LPConstants.LPMediaType deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            for (LPConstants.LPMediaType mediaType : LPConstants.LPMediaType.values()) {
                if (json.getAsInt() == mediaType.getType()) {
                    return mediaType;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(LPConstants.LPMediaType s, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(s.getType());
        }
    }

    private static class LPPlayerTypeSerializer implements JsonSerializer<LPPlayerType>, JsonDeserializer<LPPlayerType> {

        @Override
        public JsonElement serialize(LPPlayerType src, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(src.getType());
        }

        @Override
        public LPPlayerType deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            int code;
            try {
                code = json.getAsInt();
            } catch (Exception e) {
                e.printStackTrace();
                // An unreadable code falls back to 0, and LPPlayerType.from decides which type 0
                // stands for.
                code = 0;
            }
            return LPPlayerType.from(code);
        }
    }

    private static class LPClassTypeDeserializer implements JsonDeserializer<LPConstants.LPRoomType>, JsonSerializer<LPConstants.LPRoomType> {

        @Override
        public LPConstants.LPRoomType deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            for (LPConstants.LPRoomType roomType : LPConstants.LPRoomType.values()) {
                if (json.getAsInt() == roomType.getType()) {
                    return roomType;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(LPConstants.LPRoomType s, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(s.getType());
        }
    }

    private static class LPUserTypeDeserializer implements JsonDeserializer<LPConstants.LPUserType>, JsonSerializer<LPConstants.LPUserType> {

        @Override
        public LPConstants.LPUserType deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            for (LPConstants.LPUserType userType : LPConstants.LPUserType.values()) {
                if (json.getAsInt() == userType.getType()) {
                    return userType;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(LPConstants.LPUserType s, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(s.getType());
        }
    }

    private static class LPUserStateDeserializer implements JsonDeserializer<LPConstants.LPUserState>, JsonSerializer<LPConstants.LPUserState> {

        @Override
        public LPConstants.LPUserState deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            LPConstants.LPUserState[] userStates = LPConstants.LPUserState.values();
            // Unlike the other enum readers, any value that is not a number, including a numeric
            // string such as "2", gives null before getAsInt is reached.
            if (!json.isJsonPrimitive()) {
                return null;
            }
            if (!((JsonPrimitive) json).isNumber()) {
                return null;
            }

            for (LPConstants.LPUserState userState : userStates) {
                if (json.getAsInt() == userState.getType()) {
                    return userState;
                }

            }
            return null;
        }

        @Override
        public JsonElement serialize(LPConstants.LPUserState s, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(s.getType());
        }
    }

    private static class LPSpeakStateDeserializer implements JsonDeserializer<LPConstants.LPSpeakState>, JsonSerializer<LPConstants.LPSpeakState> {

        @Override
        public LPConstants.LPSpeakState deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {


            for (LPConstants.LPSpeakState speakState : LPConstants.LPSpeakState.values()) {
                if (json.getAsInt() == speakState.getType()) {
                    return speakState;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(LPConstants.LPSpeakState s, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(s.getType());
        }
    }

    private static class LPEndTypeDeserializer implements JsonDeserializer<LPConstants.LPEndType>, JsonSerializer<LPConstants.LPEndType> {

        @Override
        public LPConstants.LPEndType deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            // Unknown codes are handled however LPEndType.from handles them.
            return LPConstants.LPEndType.from(json.getAsInt());
        }

        @Override
        public JsonElement serialize(LPConstants.LPEndType s, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(s.getType());
        }
    }

    private static class LPBooleanDeserializer implements JsonDeserializer<Boolean> {

        @Override
        public Boolean deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            boolean isTrue = false;
            try {
                // Numbers count as true when nonzero: 2 gives true, 0 false. Other primitives go
                // through getAsBoolean, so "true" gives true and the string "1" gives false. An
                // element that fails both readings prints a stack trace and gives false.
                isTrue = json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()
                        ? json.getAsInt() != 0 : json.getAsBoolean();
            } catch (Exception e) {
                try {
                    isTrue = json.getAsInt() != 0;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return isTrue;
        }
    }

    public static final JsonParser jsonParser = new JsonParser();

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Registered for both the primitive and the boxed form, so fields of either type get the
        // numeric reading.
        gsonBuilder.registerTypeAdapter(boolean.class, new LPBooleanDeserializer());
        gsonBuilder.registerTypeAdapter(Boolean.class, new LPBooleanDeserializer());
        // Only primitive int is covered; Integer fields keep gson's default handling.
        gsonBuilder.registerTypeAdapter(int.class, new LPIntegerTypeAdapter());
        gsonBuilder.registerTypeAdapter(LPConstants.LPEndType.class, new LPEndTypeDeserializer());// endType
        gsonBuilder.registerTypeAdapter(LPConstants.LPSpeakState.class, new LPSpeakStateDeserializer());// speakStatus
        gsonBuilder.registerTypeAdapter(LPConstants.LPUserState.class, new LPUserStateDeserializer());// loginState
        gsonBuilder.registerTypeAdapter(LPConstants.LPUserType.class, new LPUserTypeDeserializer());// userType
        gsonBuilder.registerTypeAdapter(LPConstants.LPRoomType.class, new LPClassTypeDeserializer());// classType
        gsonBuilder.registerTypeAdapter(LPConstants.LPMediaType.class, new LPMediaTypeDeserializer());// mediaType
        gsonBuilder.registerTypeAdapter(LPConstants.LPLinkType.class, new LPLinkTypeDeserializer());// linkType

        gsonBuilder.registerTypeAdapter(LPShortResult.class, new LPShortResultDeserializer());

        gsonBuilder.registerTypeAdapter(Date.class, new LPDateDeserializer());

        gsonBuilder.registerTypeAdapter(LPConstants.LPGiftType.class, new LPGiftSerializer());

        gsonBuilder.registerTypeAdapter(LPPlayerType.class, new LPPlayerTypeSerializer());

        // Built after every registration, because a Gson made by create does not see adapters
        // added to the builder later.
        gson = gsonBuilder.create();
    }

    /**
     * Lets the network layer convert bodies through the shared gson, so responses get the same
     * adapters as the rest of the code, LPShortResult included.
     */
    public static class LPShortResultTypeAdapter implements JsonAdapter {

        @Override
        public <T> T jsonStringToModel(Class<T> cls, String jsonStr) {
            return gson.fromJson(jsonStr, cls);
        }

        public String modelToJsonString(Object obj) {
            return gson.toJson(obj);
        }
    }

    public static class LPIntegerTypeAdapter implements JsonDeserializer<Integer> {
        @Override
        public Integer deserialize(final JsonElement json, final Type type,
                                  final JsonDeserializationContext context) {
            int code = 0;
            try {
                // getAsInt reads numbers and numeric strings and truncates decimals, so 1.9 gives
                // 1. If it throws, the string form is parsed again: "" stays 0, while "1.5" or an
                // object prints a trace and gives 0.
                code = json.getAsInt();
            } catch (Exception e) {
                try {
                    String str = json.getAsString();
                    if (!TextUtils.isEmpty(str))
                        code = Integer.parseInt(str);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return code;
        }
    }
}
