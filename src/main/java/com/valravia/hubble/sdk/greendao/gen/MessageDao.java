/*
 * Maps Message objects to rows of the MESSAGE table for greenDAO. Properties fixes each field's
 * ordinal and column, and createTable defines the schema. bindValues writes an entity into an
 * insert or update statement, and readEntity rebuilds one from a cursor. The Properties ordinals,
 * the column order in createTable, the bind indexes and the cursor offsets must all agree, so
 * changing one means changing the others. Existing databases only get a changed table through an
 * upgrade.
 */
package com.valravia.hubble.sdk.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.valravia.hubble.sdk.model.Message;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE": the queued events.
 */
public class MessageDao extends AbstractDao<Message, Long> {
    public static final String TABLENAME = "MESSAGE";

    public static class Properties {
        /**
         * The key maps to _id and is a Long, so null can mean a row was not inserted yet.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MTime = new Property(1, long.class, "mTime", false, "M_TIME");
        public final static Property MHaboTime = new Property(2, long.class, "mHaboTime", false, "M_HABO_TIME");
        public final static Property MEventType = new Property(3, String.class, "mEventType", false, "M_EVENT_TYPE");
        public final static Property MParam = new Property(4, String.class, "mParam", false, "M_PARAM");
        public final static Property MCustomParam = new Property(5, String.class, "mCustomParam", false, "M_CUSTOM_PARAM");
        public final static Property MExtraParam = new Property(6, String.class, "mExtraParam", false, "M_EXTRA_PARAM");
        /**
         * int and long properties are primitives; their columns are NOT NULL and are always bound.
         */
        public final static Property MRetry = new Property(7, int.class, "mRetry", false, "M_RETRY");
        public final static Property MAppType = new Property(8, String.class, "mAppType", false, "M_APP_TYPE");
        public final static Property MAppInfo = new Property(9, String.class, "mAppInfo", false, "M_APP_INFO");
    }

    public MessageDao(DaoConfig config) {
        super(config);
    }

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix goes before the table name; for example, true gives CREATE TABLE IF NOT
        // EXISTS "MESSAGE".
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"M_TIME\" INTEGER NOT NULL ," +
                "\"M_HABO_TIME\" INTEGER NOT NULL ," +
                "\"M_EVENT_TYPE\" TEXT," +
                "\"M_PARAM\" TEXT," +
                "\"M_CUSTOM_PARAM\" TEXT," +
                "\"M_EXTRA_PARAM\" TEXT," +
                "\"M_RETRY\" INTEGER NOT NULL ," +
                "\"M_APP_TYPE\" TEXT," +
                "\"M_APP_INFO\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Message entity) {
        // Statements are reused, so clearing first makes a skipped null bind leave SQL NULL
        // instead of the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // An unset id stays unbound, so SQLite assigns the next rowid.
        if (id != null) stmt.bindLong(1, id);
        stmt.bindLong(2, entity.getMTime());
        stmt.bindLong(3, entity.getMHaboTime());
        // Bind indexes are one-based and equal the property ordinal plus one; for example,
        // mEventType has ordinal 3 and bind index 4.
        bind(stmt, 4, entity.getEventType());
        bind(stmt, 5, entity.getParam());
        bind(stmt, 6, entity.getMCustomParam());
        bind(stmt, 7, entity.getExtraParam());
        stmt.bindLong(8, entity.getMRetry());
        bind(stmt, 9, entity.getMAppType());
        bind(stmt, 10, entity.getAppInfoJson());
    }

    /**
     * Skipping a null leaves that parameter NULL, because the bindings were cleared first.
     */
    private static void bind(DatabaseStatement stmt, int index, String value) {
        if (value != null) stmt.bindString(index, value);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Message entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        stmt.bindLong(2, entity.getMTime());
        stmt.bindLong(3, entity.getMHaboTime());
        if (entity.getEventType() != null) stmt.bindString(4, entity.getEventType());
        if (entity.getParam() != null) stmt.bindString(5, entity.getParam());
        if (entity.getMCustomParam() != null) stmt.bindString(6, entity.getMCustomParam());
        if (entity.getExtraParam() != null) stmt.bindString(7, entity.getExtraParam());
        stmt.bindLong(8, entity.getMRetry());
        if (entity.getMAppType() != null) stmt.bindString(9, entity.getMAppType());
        if (entity.getAppInfoJson() != null) stmt.bindString(10, entity.getAppInfoJson());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset points at the entity's first column in the row, which is _id.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Message readEntity(Cursor cursor, int offset) {
        Message entity = new Message();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Each cursor index is offset plus the property ordinal; for example, M_RETRY is read at
        // offset + 7.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setMTime(cursor.getLong(offset + 1));
        entity.setMHaboTime(cursor.getLong(offset + 2));
        entity.setEventType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setParam(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMCustomParam(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExtraParam(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Primitive columns are read without a null check, relying on their NOT NULL constraint.
        entity.setMRetry(cursor.getInt(offset + 7));
        entity.setMAppType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAppInfoJson(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(Message entity, long rowId) {
        // Copies the SQLite rowid back, so the entity can later be updated or deleted by its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Message entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    public boolean hasKey(Message entity) {
        // A null id means the entity has never been inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update existing rows instead of treating entities as insert-only.
        return true;
    }
}
