/*
 * Maps SubscriptionInterval objects to rows of the SUBSCRIPTION_INTERVAL table for greenDAO.
 * bindValues fills 1-based statement parameters, and readEntity reads 0-based cursor columns from
 * an offset, both following the createTable column order and the Properties ordinals. Each
 * attached interval receives the session it needs for getSubscription.
 */
package com.brisanor.android.lcmn.models.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO data access for SubscriptionInterval rows, keyed by the Long "_id" column; the schema in
 * createTable, the Properties ordinals and the bind and read indices must all agree.
 */
public class SubscriptionIntervalDao extends AbstractDao<SubscriptionInterval, Long> {

    public static final String TABLENAME = "SUBSCRIPTION_INTERVAL";

    /**
     * Null with the one-argument constructor; intervals attached then cannot resolve their
     * subscription.
     */
    private DaoSession daoSession;

    /**
     * Properties of entity SubscriptionInterval.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Subscription.updateWithJSONObject deletes by this property and getIntervals selects by
         * it; the bind index is the ordinal plus one.
         */
        public final static Property SubscriptionRecordId = new Property(1, long.class, "subscriptionRecordId", false, "SUBSCRIPTION_RECORD_ID");
        public final static Property StartDate = new Property(2, java.util.Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(3, java.util.Date.class, "endDate", false, "END_DATE");
    };

    public SubscriptionIntervalDao(DaoConfig config) {
        super(config);
    }

    public SubscriptionIntervalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both dates are nullable INTEGER columns holding epoch milliseconds;
        // SUBSCRIPTION_RECORD_ID is NOT NULL and read without a null check.
        db.execSQL("CREATE TABLE " + constraint + "\"SUBSCRIPTION_INTERVAL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: id
                "\"SUBSCRIPTION_RECORD_ID\" INTEGER NOT NULL,"  + // 1: subscriptionRecordId
                "\"START_DATE\" INTEGER,"  + // 2: startDate
                "\"END_DATE\" INTEGER);"); // 3: endDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBSCRIPTION_INTERVAL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SubscriptionInterval entity) {
        // Clears the previous entity's values, because a null date is skipped below and would
        // otherwise keep them.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Intervals built in Subscription.updateWithJSONObject have no id, so this stays NULL
            // and SQLite assigns one.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSubscriptionRecordId());

        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(3, startDate.getTime());
        }

        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            // A null end date stays NULL and reads back as null.
            stmt.bindLong(4, endDate.getTime());
        }
    }

    @Override
    protected void attachEntity(SubscriptionInterval entity) {
        super.attachEntity(entity);
        // Runs after the base attach so that getSubscription has a session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the offset; it is null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public SubscriptionInterval readEntity(Cursor cursor, int offset) {
        SubscriptionInterval entity = new SubscriptionInterval();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SubscriptionInterval entity, int offset) {
        // Read relative to offset, so with offset 3 END_DATE comes from column 6.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSubscriptionRecordId(cursor.getLong(offset + 1));
        entity.setStartDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setEndDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SubscriptionInterval entity, long rowId) {
        // Copies the row id into the entity after insert.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(SubscriptionInterval entity) {
        // Null for a null entity or one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Lets AbstractDao write generated keys back into intervals.
        return true;
    }

}
