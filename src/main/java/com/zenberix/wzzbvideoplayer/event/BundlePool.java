/*
 * Builds a fresh Bundle for each player or component event, so the caller owns it and may add more
 * keys to it.
 */
package com.zenberix.wzzbvideoplayer.event;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Hands out the Bundles that carry player and component events. obtain(value) puts the value
 * under the key its type reads back with: "int_data", "long_data", "float_data", "bool_data",
 * "string_data", "parcelable_data" or "serializable_data".
 */
public class BundlePool {
    public static final String INT_DATA = "int_data";
    public static final String LONG_DATA = "long_data";
    public static final String FLOAT_DATA = "float_data";
    public static final String BOOL_DATA = "bool_data";
    public static final String STRING_DATA = "string_data";
    public static final String PARCELABLE_DATA = "parcelable_data";
    public static final String SERIALIZABLE_DATA = "serializable_data";

    public static Bundle obtain() {
        return new Bundle();
    }

    /**
     * The type checks run in order and the first match wins. Order matters because Integer, Long,
     * Float, Boolean and String are also Serializable; moving the Serializable check up would file
     * them under serializable_data. A null or any other type gives an empty Bundle.
     */
    public static Bundle obtain(Object data) {
        Bundle bundle = obtain();
        if (data instanceof Integer) {
            bundle.putInt(INT_DATA, (Integer) data);
        } else if (data instanceof Long) {
            bundle.putLong(LONG_DATA, (Long) data);
        } else if (data instanceof Float) {
            bundle.putFloat(FLOAT_DATA, (Float) data);
        } else if (data instanceof Boolean) {
            bundle.putBoolean(BOOL_DATA, (Boolean) data);
        } else if (data instanceof String) {
            bundle.putString(STRING_DATA, (String) data);
        } else if (data instanceof Parcelable) {
            bundle.putParcelable(PARCELABLE_DATA, (Parcelable) data);
        } else if (data instanceof Serializable) {
            bundle.putSerializable(SERIALIZABLE_DATA, (Serializable) data);
        }
        return bundle;
    }
}
