package com.valravia.hubble.sdk.greendao.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valravia.hubble.sdk.greendao.gen.DaoMaster;
import com.valravia.hubble.sdk.greendao.gen.MessageDao;

import org.greenrobot.greendao.database.Database;

/**
 * Opens hubble_db; an older schema is dropped and made again (queued events of an older version are
 * not kept).
 */
public class HubbleDatabaseOpenHelper extends DaoMaster.OpenHelper {

    public HubbleDatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        MessageDao.dropTable(db, true);
        onCreate(db);
    }
}
