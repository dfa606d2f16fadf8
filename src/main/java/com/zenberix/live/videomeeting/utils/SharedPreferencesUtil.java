/*
 * Stores and reads string, boolean, float, int and long values in one SharedPreferences file named
 * by FILE_NAME, reached through a lazily created singleton. Each call takes a Context and looks
 * the file up again, so the instance itself caches nothing. The putData overloads pick the typed
 * editor call by the Java type of the value. Each get method returns the caller's default when the
 * key is absent.
 */
package com.zenberix.live.videomeeting.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SharedPreferencesUtil sp;
    private static final String FILE_NAME = "SpFile";

    public static SharedPreferencesUtil getInstance() {
        if (sp == null) {
            sp = new SharedPreferencesUtil();
        }
        return sp;
    }

    /**
     * 增
     */
    public void putData(Context context, String key, String value) {
        // Writes open the file with MODE_APPEND while reads use MODE_PRIVATE; both use the same
        // file name, so reads see the values written here.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this returns the new value.
        editor.apply();
    }

    /**
     * 存取布尔值
     * putBoolean(key,value)方法保存布尔类型
     * putInt(key,value)方法保存整型类型
     * putFloat(key,value)方法保存浮点型类型
     * putLong(key,value)方法保存长整型类型
     * 取数据
     * getBoolean(key,defvalue)  getInt(key,defvalue)
     * getFloat(key,defvalue)   getLong(key,defvalue)
     */
    public void putData(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * 存取float值
     */
    public void putData(Context context, String key, float value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * 存取int值
     */
    public void putData(Context context, String key, int value) {
        // The overload is chosen at compile time: a literal such as 5 comes here, while 5L goes to
        // the long version.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * 存取long值
     */
    public void putData(Context context, String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * 查
     */
    public String getString(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Returns defaultValue when the key is missing.
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * 取标志位
     */
    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type,
        // for example a string stored through putData.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * 取float标志位
     */
    public float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getFloat(key, defaultValue);
    }

    /**
     * 取int标志位
     */
    public int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * 取long标志位
     */
    public long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defaultValue);
    }

}
