/*
 * Maps Title objects to rows of the TITLE table for greenDAO. bindValues writes into 1-based
 * statement parameters, and readEntity reads 0-based cursor columns from an offset, both in
 * createTable column order. Unlike the other DAOs here, it keeps no session and does not override
 * attachEntity, so Title entities get no session from it.
 */
package com.brisanor.android.lcmn.models.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO data access for Title rows, keyed by the Long "_id" column; the schema in
 * createTable, the Properties ordinals and the bind and read indices must all agree.
 */
public class TitleDao extends AbstractDao<Title, Long> {

    public static final String TABLENAME = "TITLE";

    /**
     * Properties of entity Title.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column position, and the bind index is the ordinal plus one, so Name
         * binds at 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RecordId = new Property(1, long.class, "recordId", false, "RECORD_ID");
        public final static Property ModificationDate = new Property(2, java.util.Date.class, "modificationDate", false, "MODIFICATION_DATE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
    };

    public TitleDao(DaoConfig config) {
        super(config);
    }

    public TitleDao(DaoConfig config, DaoSession daoSession) {
        // The session goes only to the base class; this class stores none.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only RECORD_ID is NOT NULL, matching the one primitive field that readEntity reads
        // without a null check.
        db.execSQL("CREATE TABLE " + constraint + "\"TITLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: id
                "\"RECORD_ID\" INTEGER NOT NULL,"  + // 1: recordId
                "\"MODIFICATION_DATE\" INTEGER,"  + // 2: modificationDate
                "\"NAME\" TEXT);"); // 3: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TITLE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Title entity) {
        // Clears leftover bindings so a null name or date binds as NULL instead of a value from
        // the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Left unbound for new titles, so SQLite assigns the row id.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRecordId());

        java.util.Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            // Stored as epoch milliseconds.
            stmt.bindLong(3, modificationDate.getTime());
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the offset, or null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Title readEntity(Cursor cursor, int offset) {
        Title entity = new Title();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Title entity, int offset) {
        // Read relative to offset, so with offset 1 NAME comes from column 4.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordId(cursor.getLong(offset + 1));
        entity.setModificationDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Title entity, long rowId) {
        // Writes the new row id back so the title can be updated by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Title entity) {
        // A null entity, or one never inserted, gives null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Lets AbstractDao set generated keys on Title entities.
        return true;
    }

}
