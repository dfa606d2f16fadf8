/*
 * Keeps each task's Progress in one SQLite table so tasks can be read back after a restart. Each
 * row holds the tag as primary key, the status and sizes as plain columns, and the whole Progress
 * as JSON in the data column; get and getAll read back only that JSON. Every access method is
 * synchronized on the one shared instance, which is built on first use from the context OkCore
 * holds.
 */
package com.valravia.android.zenberix_download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valravia.android.zenberix_download.download.Progress;
import com.valravia.android.zenberix_network.OkCore;

import java.util.ArrayList;
import java.util.List;

/**
 * The download table (one row per task, keyed by tag), so tasks survive a restart.
 */
public class DownloadManager {
    private static final String TABLE = "download";
    private static volatile DownloadManager instance;
    private final SQLiteOpenHelper helper;

    private DownloadManager(Context context) {
        // Database version 1; onCreate builds the table the first time the database file is
        // opened.
        helper = new SQLiteOpenHelper(context, "zenberix_download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + Progress.TAG + " TEXT PRIMARY KEY, "
                        + Progress.STATUS + " INTEGER, " + Progress.TOTAL_SIZE + " INTEGER, "
                        + Progress.CURRENT_SIZE + " INTEGER, " + Progress.DATA + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                // The second null check inside the lock lets only one of two racing threads build
                // the instance; the context is taken from OkCore at that first call.
                if (instance == null) instance = new DownloadManager(OkCore.getInstance().getContext());
            }
        }
        return instance;
    }

    public synchronized void insert(Progress progress) {
        // CONFLICT_REPLACE makes this an upsert: a row with the same tag is replaced, so saving a
        // task twice still leaves one row.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, Progress.buildUpdateContentValues(progress),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void update(ContentValues values, String tag) {
        helper.getWritableDatabase().update(TABLE, values, Progress.TAG + "=?", new String[]{tag});
    }

    public synchronized Progress get(String tag) {
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{Progress.DATA},
                Progress.TAG + "=?", new String[]{tag}, null, null, null)) {
            // Null when no row has this tag; the status and size columns are not read, only the
            // JSON.
            return cursor.moveToFirst() ? Progress.fromJson(cursor.getString(0)) : null;
        }
    }

    public synchronized List<Progress> getAll() {
        List<Progress> list = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{Progress.DATA},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Progress progress = Progress.fromJson(cursor.getString(0));
                // Rows whose JSON reads back as null are skipped, so the list can be shorter than
                // the table.
                if (progress != null) list.add(progress);
            }
        }
        return list;
    }

    public synchronized void delete(String tag) {
        helper.getWritableDatabase().delete(TABLE, Progress.TAG + "=?", new String[]{tag});
    }
}
