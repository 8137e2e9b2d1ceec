/*
 * Maps ApplicationConfiguration objects to rows of the APPLICATION_CONFIGURATION table and back
 * for greenDAO. createTable and dropTable manage the schema, bindValues writes an entity into an
 * insert or update statement, and the readEntity methods rebuild one from a cursor. readKey,
 * getKey and updateKeyAfterInsert give greenDAO the row id that keys the identity scope.
 */
package com.brisanor.android.lcmn.models.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO data access for ApplicationConfiguration rows, keyed by the Long "_id" column; the schema in
 * createTable, the Properties ordinals and the bind and read indices must all agree.
 */
public class ApplicationConfigurationDao extends AbstractDao<ApplicationConfiguration, Long> {

    public static final String TABLENAME = "APPLICATION_CONFIGURATION";

    /**
     * Properties of entity ApplicationConfiguration.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the table and in a cursor row; the statement
         * index used in bindValues is the ordinal plus one, so ordinal 3 binds at index 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RecordId = new Property(1, long.class, "recordId", false, "RECORD_ID");
        public final static Property ModificationDate = new Property(2, java.util.Date.class, "modificationDate", false, "MODIFICATION_DATE");
        public final static Property PianoPublisherAid = new Property(3, String.class, "pianoPublisherAid", false, "PIANO_PUBLISHER_AID");
        public final static Property PianoApiToken = new Property(4, String.class, "pianoApiToken", false, "PIANO_API_TOKEN");
        public final static Property PianoResourceId = new Property(5, String.class, "pianoResourceId", false, "PIANO_RESOURCE_ID");
    };

    public ApplicationConfigurationDao(DaoConfig config) {
        super(config);
    }

    public ApplicationConfigurationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT lets SQLite pick the _id when an insert leaves it unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"APPLICATION_CONFIGURATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: id
                "\"RECORD_ID\" INTEGER NOT NULL,"  + // 1: recordId
                "\"MODIFICATION_DATE\" INTEGER,"  + // 2: modificationDate
                "\"PIANO_PUBLISHER_AID\" TEXT,"  + // 3: pianoPublisherAid
                "\"PIANO_API_TOKEN\" TEXT,"  + // 4: pianoApiToken
                "\"PIANO_RESOURCE_ID\" TEXT);"); // 5: pianoResourceId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APPLICATION_CONFIGURATION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ApplicationConfiguration entity) {
        // The statement is reused across entities, so old values are cleared first; every
        // parameter left unbound below is then written as NULL rather than the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so an insert gets a new id from SQLite.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Always bound, because the primitive cannot be null and the column is NOT NULL; a record
        // never filled from JSON stores 0.
        stmt.bindLong(2, entity.getRecordId());

        java.util.Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            // Dates are stored as epoch milliseconds, and readEntity turns them back into a Date.
            stmt.bindLong(3, modificationDate.getTime());
        }

        String pianoPublisherAid = entity.getPianoPublisherAid();
        if (pianoPublisherAid != null) {
            stmt.bindString(4, pianoPublisherAid);
        }

        String pianoApiToken = entity.getPianoApiToken();
        if (pianoApiToken != null) {
            stmt.bindString(5, pianoApiToken);
        }

        String pianoResourceId = entity.getPianoResourceId();
        if (pianoResourceId != null) {
            stmt.bindString(6, pianoResourceId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row; table column n is
        // read at offset + n.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ApplicationConfiguration readEntity(Cursor cursor, int offset) {
        ApplicationConfiguration entity = new ApplicationConfiguration();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ApplicationConfiguration entity, int offset) {
        // Each nullable column is checked with isNull first, so a NULL id or date comes back as
        // null instead of a value built from 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordId(cursor.getLong(offset + 1));
        entity.setModificationDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setPianoPublisherAid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPianoApiToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPianoResourceId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ApplicationConfiguration entity, long rowId) {
        // Writes the new row id into the entity, so later updates of the same object find its row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ApplicationConfiguration entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Rows may be updated in place, not only inserted and deleted.
        return true;
    }

}
