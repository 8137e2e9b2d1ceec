/*
 * Maps BillingTransaction objects to rows of the BILLING_TRANSACTION SQLite table for greenDAO's
 * AbstractDao, which calls these methods when it inserts, loads and updates entities. The seven
 * columns keep one fixed order everywhere: the Properties ordinals, the CREATE TABLE columns, the
 * 1-based bind indices in bindValues (ordinal plus one) and the 0-based cursor offsets in both
 * readEntity forms. Dates are stored as INTEGER milliseconds since the epoch, and null fields
 * become SQL NULL. The row id SQLite assigns on insert is written back into the entity as its key.
 */
package com.brisanor.android.lcmn.billing.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * Keyed by the Long id in column _id; binding no id on insert lets SQLite choose the row id for
 * the INTEGER PRIMARY KEY column.
 */
public class BillingTransactionDao extends AbstractDao<BillingTransaction, Long> {

    public static final String TABLENAME = "BILLING_TRANSACTION";

    /**
     * Properties of entity BillingTransaction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks ordinal 0 as the primary key mapped to _id; each ordinal must equal
         * that column's cursor offset in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProductIdentifier = new Property(1, String.class, "productIdentifier", false, "PRODUCT_IDENTIFIER");
        public final static Property TransactionDate = new Property(2, java.util.Date.class, "transactionDate", false, "TRANSACTION_DATE");
        public final static Property ExpirationDate = new Property(3, java.util.Date.class, "expirationDate", false, "EXPIRATION_DATE");
        public final static Property TransactionIdentifier = new Property(4, String.class, "transactionIdentifier", false, "TRANSACTION_IDENTIFIER");
        public final static Property TransactionReceipt = new Property(5, String.class, "transactionReceipt", false, "TRANSACTION_RECEIPT");
        public final static Property TransactionSignature = new Property(6, String.class, "transactionSignature", false, "TRANSACTION_SIGNATURE");
    };


    public BillingTransactionDao(DaoConfig config) {
        super(config);
    }
    
    public BillingTransactionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both the table and its index get IF NOT EXISTS, so running this
        // on an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BILLING_TRANSACTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PRODUCT_IDENTIFIER\" TEXT," + // 1: productIdentifier
                "\"TRANSACTION_DATE\" INTEGER," + // 2: transactionDate
                "\"EXPIRATION_DATE\" INTEGER," + // 3: expirationDate
                "\"TRANSACTION_IDENTIFIER\" TEXT," + // 4: transactionIdentifier
                "\"TRANSACTION_RECEIPT\" TEXT," + // 5: transactionReceipt
                "\"TRANSACTION_SIGNATURE\" TEXT);"); // 6: transactionSignature
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_BILLING_TRANSACTION__id" +
                " ON BILLING_TRANSACTION" +
                " (\"_id\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Only the table is named; SQLite drops the table's indexes along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BILLING_TRANSACTION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BillingTransaction entity) {
        // The statement is reused across entities, so clearing first makes a field skipped below
        // as null bind NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String productIdentifier = entity.getProductIdentifier();
        if (productIdentifier != null) {
            stmt.bindString(2, productIdentifier);
        }
 
        java.util.Date transactionDate = entity.getTransactionDate();
        if (transactionDate != null) {
            // Stored as epoch milliseconds: a Date one second after the epoch binds 1000, and
            // readEntity rebuilds it with new Date(long).
            stmt.bindLong(3, transactionDate.getTime());
        }
 
        java.util.Date expirationDate = entity.getExpirationDate();
        if (expirationDate != null) {
            stmt.bindLong(4, expirationDate.getTime());
        }
 
        String transactionIdentifier = entity.getTransactionIdentifier();
        if (transactionIdentifier != null) {
            stmt.bindString(5, transactionIdentifier);
        }
 
        String transactionReceipt = entity.getTransactionReceipt();
        if (transactionReceipt != null) {
            stmt.bindString(6, transactionReceipt);
        }
 
        String transactionSignature = entity.getTransactionSignature();
        if (transactionSignature != null) {
            stmt.bindString(7, transactionSignature);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // All reads are shifted by offset, so the key is the first of this entity's columns even
        // when the row holds other columns before them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BillingTransaction readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so SQL NULL comes back as a Java null rather
        // than a number or an empty value.
        BillingTransaction entity = new BillingTransaction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // productIdentifier
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // transactionDate
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // expirationDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // transactionIdentifier
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // transactionReceipt
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // transactionSignature
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BillingTransaction entity, int offset) {
        // Fills an existing instance with the same column mapping as the constructor form above;
        // the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTransactionDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setExpirationDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setTransactionIdentifier(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTransactionReceipt(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTransactionSignature(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BillingTransaction entity, long rowId) {
        // rowId is the value SQLite returned for the insert; storing it lets later update and
        // delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BillingTransaction entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run updates on stored transactions.
        return true;
    }
    
}
