package com.zenberix.wzzbvideoplayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenberix.wzzbvideoplayer.bean.BreakPointMemoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembers where each video was left (key = video or room number + session id + user number),
 * in SharedPreferences. A video watched to its last seconds is stored as 0, so it starts over.
 * Only the most recent MAX_RECORDS videos are kept.
 */
class BreakPointMemoryHelper {
    private static final String SP_NAME = "zenberix_player_breakpoint";
    private static final String SP_KEY = "breakpoint_list";
    private static final int MAX_RECORDS = 200;
    private static final int END_MARGIN_SECONDS = 5;

    private final SharedPreferences sp;
    private final Gson gson = new Gson();
    private List<BreakPointMemoryModel> records;

    BreakPointMemoryHelper(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        records = gson.fromJson(sp.getString(SP_KEY, "[]"),
                new TypeToken<List<BreakPointMemoryModel>>() { }.getType());
        if (records == null) {
            records = new ArrayList<>();
        }
    }

    /**
     * @return the stored position in seconds, 0 when none
     */
    synchronized int getPlayedPositionByKey(String key) {
        for (BreakPointMemoryModel model : records) {
            if (model.equals(key)) {
                return model.pos;
            }
        }
        return 0;
    }

    synchronized void updateImmediately(String key, int position, int duration) {
        if (key == null) {
            return;
        }
        int pos = duration > 0 && position >= duration - END_MARGIN_SECONDS ? 0 : position;
        records.remove(new BreakPointMemoryModel(key, 0, 0));
        records.add(0, new BreakPointMemoryModel(key, pos, duration));
        while (records.size() > MAX_RECORDS) {
            records.remove(records.size() - 1);
        }
        sp.edit().putString(SP_KEY, gson.toJson(records)).apply();
    }
}
