package com.zenberix.livecore.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.e_2;
import com.google.gson.g_2;
import com.google.gson.h_2;
import com.google.gson.i_2;
import com.google.gson.j_2;
import com.google.gson.m_2;
import com.google.gson.n;
import com.google.gson.o;
import com.google.gson.p;
import com.google.gson.q;
import com.google.gson.r;
import com.google.gson.s;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPShortResult;
import com.zenberix.livecore.wrapper.LPPlayerType;

import e.d.b.b_2;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Shared JSON helpers. gson is assigned once in the static block below, together with the adapters
 * listed there.
 */
public class LPJsonUtils {

    private static final String TAG = "LPJsonUtils";

    /**
     * Public and not final, so reassigning it changes every helper in this class.
     */
    public static Gson gson;

    public static <T> T parseJsonObject(m_2 jsonObject, Class<T> t) {
        return gson.g(jsonObject, t);
    }

    public static <T> T parseString(String jsonString, Type t) {
        // A null string or type returns null. A failure of type s is logged with the whole input
        // and rethrown.
        if (jsonString == null || t == null) return null;
        try {
            return gson.m(jsonString, t);
        } catch (s e) {
            Log.e(TAG, "catch exception when format json str:" + jsonString);
            throw e;
        }
    }

    public static g_2 toJsonArray(Object object) {
        return jsonParser.c(toString(object)).e();
    }

    public static m_2 toJsonObject(Object object) {
        return jsonParser.c(toString(object)).f();
    }

    public static String toString(Object object) {
        if (object == null) return "";
        return gson.u(object);
    }

    public static m_2 toJsonObject(String jsonString) {
        return jsonParser.c(jsonString).f();
    }

    public static <T> T parseString(String jsonString, Class<T> classOfT) {
        return gson.l(jsonString, classOfT);
    }

    private static class LPGiftSerializer implements i_2<LPConstants.LPGiftType>, r<LPConstants.LPGiftType> {

        @Override
        public LPConstants.LPGiftType deserialize(j_2 json, Type type, h_2 context) throws n {
            for (LPConstants.LPGiftType giftType : LPConstants.LPGiftType.values()) {
                // Matches by numeric type code. An unknown code yields null, not an error.
                if (json.d() == giftType.getType()) {
                    return giftType;
                }
            }
            return null;
        }

        @Override
        public j_2 serialize(LPConstants.LPGiftType s, Type type, q context) {
            return new p(s.getType());
        }
    }

    private static class LPDateDeserializer implements i_2<Date>, r<Date> {

        @Override
        public Date deserialize(j_2 json, Type type, h_2 context) throws n {
            // The wire value is in seconds, so 90 becomes 90000 ms.
            return new Date(json.h() * 1000L);
        }

        @Override
        public j_2 serialize(Date src, Type type, q context) {
            // Integer division drops milliseconds: 1999 ms is written as 1, so a round trip loses
            // sub-second precision.
            return new p(src.getTime() / 1000L);
        }
    }

    private static class LPShortResultDeserializer implements i_2<LPShortResult> {

        @Override
        public LPShortResult deserialize(j_2 json, Type type, h_2 context) throws n {

            // Only the code, the message text and the raw data element are copied into the result.
            m_2 o = json.f();
            LPShortResult result = new LPShortResult();
            result.errNo = o.t("code").d();
            if (o.v("meg")) {
                result.message = o.t("msg").i();
            } else if (o.v("message")) {
                result.message = o.t("message").i();
            }
            result.data = o.t("data");

            return result;
        }
    }

    private static class LPLinkTypeDeserializer implements i_2<LPConstants.LPLinkType>, r<LPConstants.LPLinkType> {

        @Override
        public LPConstants.LPLinkType deserialize(j_2 json, Type type, h_2 context) throws n {
            for (LPConstants.LPLinkType linkType : LPConstants.LPLinkType.values()) {
                if (json.d() == linkType.getType()) {
                    return linkType;
                }
            }
            return null;
        }

        @Override
        public j_2 serialize(LPConstants.LPLinkType s, Type type, q context) {
            return new p(s.getType());
        }
    }

    private static class LPMediaTypeDeserializer implements i_2<LPConstants.LPMediaType>, r<LPConstants.LPMediaType> {

        @Override
        public LPConstants.LPMediaType deserialize(j_2 json, Type type, h_2 context) throws n {
            for (LPConstants.LPMediaType mediaType : LPConstants.LPMediaType.values()) {
                if (json.d() == mediaType.getType()) {
                    return mediaType;
                }
            }
            return null;
        }

        @Override
        public j_2 serialize(LPConstants.LPMediaType s, Type type, q context) {
            return new p(s.getType());
        }
    }

    private static class LPPlayerTypeSerializer implements r<LPPlayerType>, i_2<LPPlayerType> {

        @Override
        public j_2 serialize(LPPlayerType src, Type type, q context) {
            return new p(src.getType());
        }

        @Override
        public LPPlayerType deserialize(j_2 json, Type type, h_2 context) throws n {
            // Any failure reading the code is printed and treated as 0 before LPPlayerType.from
            // maps it.
            int code;
            try {
                code = json.d();
            } catch (Exception e) {
                e.printStackTrace();
                code = 0;
            }
            return LPPlayerType.from(code);
        }
    }

    private static class LPClassTypeDeserializer implements i_2<LPConstants.LPRoomType>, r<LPConstants.LPRoomType> {

        @Override
        public LPConstants.LPRoomType deserialize(j_2 json, Type type, h_2 context) throws n {
            for (LPConstants.LPRoomType roomType : LPConstants.LPRoomType.values()) {
                if (json.d() == roomType.getType()) {
                    return roomType;
                }
            }
            return null;
        }

        @Override
        public j_2 serialize(LPConstants.LPRoomType s, Type type, q context) {
            return new p(s.getType());
        }
    }

    private static class LPUserTypeDeserializer implements i_2<LPConstants.LPUserType>, r<LPConstants.LPUserType> {

        @Override
        public LPConstants.LPUserType deserialize(j_2 json, Type type, h_2 context) throws n {
            for (LPConstants.LPUserType userType : LPConstants.LPUserType.values()) {
                if (json.d() == userType.getType()) {
                    return userType;
                }
            }
            return null;
        }

        @Override
        public j_2 serialize(LPConstants.LPUserType s, Type type, q context) {
            return new p(s.getType());
        }
    }

    private static class LPUserStateDeserializer implements i_2<LPConstants.LPUserState>, r<LPConstants.LPUserState> {

        @Override
        public LPConstants.LPUserState deserialize(j_2 json, Type type, h_2 context) throws n {
            LPConstants.LPUserState[] userStates = LPConstants.LPUserState.values();
            // Two guards return null before any code comparison, so values failing them never
            // reach json.d().
            if (!json.m()) {
                return null;
            }
            if (!((p) json).s()) {
                return null;
            }

            for (LPConstants.LPUserState userState : userStates) {
                if (json.d() == userState.getType()) {
                    return userState;
                }

            }
            return null;
        }

        @Override
        public j_2 serialize(LPConstants.LPUserState s, Type type, q context) {
            return new p(s.getType());
        }
    }

    private static class LPSpeakStateDeserializer implements i_2<LPConstants.LPSpeakState>, r<LPConstants.LPSpeakState> {

        @Override
        public LPConstants.LPSpeakState deserialize(j_2 json, Type type, h_2 context) throws n {


            for (LPConstants.LPSpeakState speakState : LPConstants.LPSpeakState.values()) {
                if (json.d() == speakState.getType()) {
                    return speakState;
                }
            }
            return null;
        }

        @Override
        public j_2 serialize(LPConstants.LPSpeakState s, Type type, q context) {
            return new p(s.getType());
        }
    }

    private static class LPEndTypeDeserializer implements i_2<LPConstants.LPEndType>, r<LPConstants.LPEndType> {

        @Override
        public LPConstants.LPEndType deserialize(j_2 json, Type type, h_2 context) throws n {
            return LPConstants.LPEndType.from(json.d());
        }

        @Override
        public j_2 serialize(LPConstants.LPEndType s, Type type, q context) {
            return new p(s.getType());
        }
    }

    private static class LPBooleanDeserializer implements i_2<Boolean> {

        @Override
        public Boolean deserialize(j_2 json, Type type, h_2 context) throws n {
            // Falls back in order: first json.a(), then json.d() where any non-zero value is true,
            // so 2 gives true and 0 gives false. If both reads fail the result is false.
            boolean isTrue = false;
            try {
                isTrue = json.a();
            } catch (Exception e) {
                try {
                    isTrue = json.d() != 0;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return isTrue;
        }
    }

    public static final o jsonParser = new o();

    static {
        e_2 gsonBuilder = new e_2();
        // Both boolean.class and Boolean.class are passed, so fields of either kind go through
        // LPBooleanDeserializer.
        gsonBuilder.e(boolean.class, new LPBooleanDeserializer());
        gsonBuilder.e(Boolean.class, new LPBooleanDeserializer());
        // Only int.class is listed here; Integer.class is not passed.
        gsonBuilder.e(int.class, new LPIntegerTypeAdapter());
        gsonBuilder.e(LPConstants.LPEndType.class, new LPEndTypeDeserializer());// endType
        gsonBuilder.e(LPConstants.LPSpeakState.class, new LPSpeakStateDeserializer());// speakStatus
        gsonBuilder.e(LPConstants.LPUserState.class, new LPUserStateDeserializer());// loginState
        gsonBuilder.e(LPConstants.LPUserType.class, new LPUserTypeDeserializer());// userType
        gsonBuilder.e(LPConstants.LPRoomType.class, new LPClassTypeDeserializer());// classType
        gsonBuilder.e(LPConstants.LPMediaType.class, new LPMediaTypeDeserializer());// mediaType
        gsonBuilder.e(LPConstants.LPLinkType.class, new LPLinkTypeDeserializer());// linkType

        gsonBuilder.e(LPShortResult.class, new LPShortResultDeserializer());

        gsonBuilder.e(Date.class, new LPDateDeserializer());

        gsonBuilder.e(LPConstants.LPGiftType.class, new LPGiftSerializer());

        gsonBuilder.e(LPPlayerType.class, new LPPlayerTypeSerializer());

        // gson is assigned only here, after all the adapters above.
        gson = gsonBuilder.b();
    }

    /**
     * Both directions use the shared gson and so pick up the adapters from the static block.
     */
    public static class LPShortResultTypeAdapter implements b_2 {

        @Override
        public <T> T jsonStringToModel(Class<T> cls, String jsonStr) {
            return gson.l(jsonStr, cls);
        }

        public String modelToJsonString(Object obj) {
            return gson.u(obj);
        }
    }

    public static class LPIntegerTypeAdapter implements i_2<Integer> {
        @Override
        public Integer deserialize(final j_2 json, final Type type,
                                  final h_2 context) {
            // Defaults to 0. A failed numeric read retries by parsing the string form, so "42"
            // gives 42, while "" or "abc" gives 0.
            int code = 0;
            try {
                code = json.d();
            } catch (Exception e) {
                try {
                    String str = json.i();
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
