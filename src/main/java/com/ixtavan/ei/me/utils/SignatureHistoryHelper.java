/*
 * Keeps a most-recent-first list of up to five strings per user in the SignatureHistory
 * SharedPreferences, stored as a JSON array under the current user's display number. add and
 * remove read the whole list with getAll, change it, and write it back with setDataList. Each call
 * reads the current user at that moment, so after a user switch a different list is read and
 * written. The singleton opens the preferences and one shared editor in its constructor.
 */
package com.ixtavan.ei.me.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.library.config.AppConfig;
import com.ixtavan.ei.library.utils.Blog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class SignatureHistoryHelper {
    private static final String TAG = "SignatureHistoryHelper";
    /**
     * volatile so that a thread seeing a non-null instance also sees its initialised fields.
     */
    private static volatile SignatureHistoryHelper instance;

    /**
     * 限制写入的最大数量
     */
    private static final int MAX_NUMBER = 5;

    /**
     * Double-checked locking: the second null check inside the lock stops two threads from each
     * creating an instance.
     */
    public static SignatureHistoryHelper getInstance() {
        if (instance == null) {
            synchronized (SignatureHistoryHelper.class) {
                if (instance == null) {
                    instance = new SignatureHistoryHelper();
                }
            }
        }
        return instance;
    }


    private static final String NAME = "SignatureHistory";

    private SignatureHistoryHelper() {
        init();
    }

    /**
     * 缓存最近使用的签名
     */
    private SharedPreferences mSharedPreferences;
    /**
     * One editor is reused for every write; init sets it before getInstance returns.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * 添加
     */
    public void add(String value) {
        ArrayList<String> dataList = getAll();
        // The newest value goes first, and past five entries the one at index 5 is dropped.
        // Example: [a,b,c,d,e] plus f becomes [f,a,b,c,d]. An existing value is not removed first,
        // so it can appear twice.
        dataList.add(0, value);
        if (dataList.size() > MAX_NUMBER) {
            dataList.remove(MAX_NUMBER);
        }
        setDataList(dataList);
    }


    /**
     * 删除
     */
    public void remove(String value) {
        ArrayList<String> bvcidList = getAll();
        // Removes only the first equal entry; if the list becomes empty, setDataList deletes the
        // user's key.
        bvcidList.remove(value);
        setDataList(bvcidList);
    }


    /**
     * 获得全部
     */
    public ArrayList<String> getAll() {
        ArrayList<String> bvcidList = new ArrayList<>(MAX_NUMBER);
        String userID = AuthManager.getInstance().getCurrentUserInfo().getDisplayNumber();
        // A user without saved history gets an empty string, and so an empty list.
        String idListData = mSharedPreferences.getString(userID, "");
        Blog.d(TAG, "userID=" + userID);
        if (TextUtils.isEmpty(idListData)) {
            return bvcidList;
        }
        Gson gson = new Gson();
        try {
            // If parsing throws, the exception is caught and the empty list built above is
            // returned.
            bvcidList = gson.fromJson(idListData, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bvcidList;
    }

    /**
     * 设置
     */
    public void setDataList(ArrayList<String> list) {
        // A null or empty list removes only the current user's key.
        if (null == list || list.size() <= 0) {
            if (mEditor != null) {
                mEditor.remove(AuthManager.getInstance().getCurrentUserInfo().getDisplayNumber());
                mEditor.apply();
            }
            return;
        }
        Gson gson = new Gson();
        String json = gson.toJson(list);
        String userID = AuthManager.getInstance().getCurrentUserInfo().getDisplayNumber();
        // Written with a synchronous commit, while removal uses the asynchronous apply.
        mEditor.putString(userID, json);
        Blog.d(TAG, "userID=" + userID);
        mEditor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void init() {
        // One file holds every user's list, each under its own key.
        mSharedPreferences = AppConfig.INSTANCE.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }
}
