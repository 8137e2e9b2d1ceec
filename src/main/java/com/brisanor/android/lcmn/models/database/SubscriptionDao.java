/*
 * Maps Subscription objects to rows of the SUBSCRIPTION table for greenDAO. bindValues writes
 * fields into 1-based statement parameters, and readEntity reads them from 0-based cursor columns
 * starting at an offset, both in the column order of createTable and the Properties ordinals.
 * attachEntity gives each entity the session it needs for Subscription.getIntervals.
 */
package com.brisanor.android.lcmn.models.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO data access for Subscription rows, keyed by the Long "_id" column; the schema in
 * createTable, the Properties ordinals and the bind and read indices must all agree.
 */
public class SubscriptionDao extends AbstractDao<Subscription, Long> {

    public static final String TABLENAME = "SUBSCRIPTION";

    /**
     * Null with the one-argument constructor, which leaves attached entities unable to load their
     * intervals.
     */
    private DaoSession daoSession;

    /**
     * Properties of entity Subscription.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * RecordId is the column that SubscriptionInterval.getSubscription matches against; the
         * ordinal plus one gives the bind index, so Type binds at 5.
         */
        public final static Property RecordId = new Property(1, long.class, "recordId", false, "RECORD_ID");
        public final static Property ModificationDate = new Property(2, java.util.Date.class, "modificationDate", false, "MODIFICATION_DATE");
        public final static Property ProductIdentifier = new Property(3, String.class, "productIdentifier", false, "PRODUCT_IDENTIFIER");
        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");
    };

    public SubscriptionDao(DaoConfig config) {
        super(config);
    }

    public SubscriptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TYPE is nullable because the type is a nullable Integer ordinal; NOT NULL covers only
        // RECORD_ID, which is read without a null check.
        db.execSQL("CREATE TABLE " + constraint + "\"SUBSCRIPTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: id
                "\"RECORD_ID\" INTEGER NOT NULL,"  + // 1: recordId
                "\"MODIFICATION_DATE\" INTEGER,"  + // 2: modificationDate
                "\"PRODUCT_IDENTIFIER\" TEXT,"  + // 3: productIdentifier
                "\"TYPE\" INTEGER);"); // 4: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBSCRIPTION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Subscription entity) {
        // Needed because null fields below are skipped, and a reused statement would otherwise
        // keep the last entity's values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // An unbound id inserts as NULL, and SQLite picks the row id.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRecordId());

        java.util.Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            // Stored as epoch milliseconds.
            stmt.bindLong(3, modificationDate.getTime());
        }

        String productIdentifier = entity.getProductIdentifier();
        if (productIdentifier != null) {
            stmt.bindString(4, productIdentifier);
        }

        Integer type = entity.getType();
        if (type != null) {
            // Stores the SubscriptionType ordinal: 0 for MARKET and 1 for PRINT.
            stmt.bindLong(5, type);
        }
    }

    @Override
    protected void attachEntity(Subscription entity) {
        super.attachEntity(entity);
        // Runs after the base attach, so every attached entity carries the session for
        // getIntervals.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the offset; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Subscription readEntity(Cursor cursor, int offset) {
        Subscription entity = new Subscription();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Subscription entity, int offset) {
        // Columns are read relative to offset, so with offset 2 TYPE comes from column 6.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordId(cursor.getLong(offset + 1));
        entity.setModificationDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setProductIdentifier(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Subscription entity, long rowId) {
        // Writes the new row id back so the entity can be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Subscription entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Lets AbstractDao write generated keys back into Subscription entities.
        return true;
    }

}
