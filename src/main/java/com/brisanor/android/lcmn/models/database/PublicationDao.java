/*
 * Maps Publication objects to rows of the PUBLICATION table for greenDAO. bindValues writes an
 * entity's fields into 1-based statement parameters, and readEntity reads them back from 0-based
 * cursor columns shifted by an offset, so both follow the column order in createTable and the
 * Properties ordinals. Nullable fields are stored as SQL NULL and read back as null, while
 * primitive fields sit in NOT NULL columns. The session given to the second constructor is handed
 * to each attached entity, which lets Publication.update() call back into this DAO.
 */
package com.brisanor.android.lcmn.models.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO data access for Publication rows, keyed by the Long "_id" column; the schema in
 * createTable, the Properties ordinals and the bind and read indices must all agree.
 */
public class PublicationDao extends AbstractDao<Publication, Long> {

    public static final String TABLENAME = "PUBLICATION";

    /**
     * Null when the one-argument constructor is used; attachEntity then passes null on, and
     * update() on those entities throws.
     */
    private DaoSession daoSession;

    /**
     * Properties of entity Publication.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in createTable and its readEntity index; the bind
         * parameter is the ordinal plus one, so Name (3) binds at 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RecordId = new Property(1, long.class, "recordId", false, "RECORD_ID");
        public final static Property ModificationDate = new Property(2, java.util.Date.class, "modificationDate", false, "MODIFICATION_DATE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property ProductIdentifier = new Property(4, String.class, "productIdentifier", false, "PRODUCT_IDENTIFIER");
        public final static Property Version = new Property(5, int.class, "version", false, "VERSION");
        public final static Property DownloadedVersion = new Property(6, int.class, "downloadedVersion", false, "DOWNLOADED_VERSION");
        public final static Property ReleaseDate = new Property(7, java.util.Date.class, "releaseDate", false, "RELEASE_DATE");
        public final static Property Free = new Property(8, boolean.class, "free", false, "FREE");
        public final static Property DownloadState = new Property(9, Integer.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property PurchaseType = new Property(10, Integer.class, "purchaseType", false, "PURCHASE_TYPE");
        public final static Property CoverImageURL = new Property(11, String.class, "coverImageURL", false, "COVER_IMAGE_URL");
        public final static Property CoverAspectRatio = new Property(12, float.class, "coverAspectRatio", false, "COVER_ASPECT_RATIO");
        public final static Property DownloadUrl = new Property(13, String.class, "downloadUrl", false, "DOWNLOAD_URL");
    };

    public PublicationDao(DaoConfig config) {
        super(config);
    }

    public PublicationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, the statement does nothing when the table already exists instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL marks the primitive fields, which readEntity reads without a null check;
        // AUTOINCREMENT keeps SQLite from reusing the _id of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"PUBLICATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: id
                "\"RECORD_ID\" INTEGER NOT NULL,"  + // 1: recordId
                "\"MODIFICATION_DATE\" INTEGER,"  + // 2: modificationDate
                "\"NAME\" TEXT,"  + // 3: name
                "\"PRODUCT_IDENTIFIER\" TEXT,"  + // 4: productIdentifier
                "\"VERSION\" INTEGER NOT NULL,"  + // 5: version
                "\"DOWNLOADED_VERSION\" INTEGER NOT NULL,"  + // 6: downloadedVersion
                "\"RELEASE_DATE\" INTEGER,"  + // 7: releaseDate
                "\"FREE\" INTEGER NOT NULL,"  + // 8: free
                "\"DOWNLOAD_STATE\" INTEGER,"  + // 9: downloadState
                "\"PURCHASE_TYPE\" INTEGER,"  + // 10: purchaseType
                "\"COVER_IMAGE_URL\" TEXT,"  + // 11: coverImageURL
                "\"COVER_ASPECT_RATIO\" REAL NOT NULL,"  + // 12: coverAspectRatio
                "\"DOWNLOAD_URL\" TEXT);"); // 13: downloadUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUBLICATION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Publication entity) {
        // Clears parameters left from the previous entity; a null field below is skipped, and
        // without this it would keep the old value instead of binding NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Left unbound for a new entity, so the insert stores NULL in _id and SQLite assigns
            // the next row id.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRecordId());

        java.util.Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            // Dates are stored as epoch milliseconds; one second after the epoch is stored as
            // 1000.
            stmt.bindLong(3, modificationDate.getTime());
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String productIdentifier = entity.getProductIdentifier();
        if (productIdentifier != null) {
            stmt.bindString(5, productIdentifier);
        }
        stmt.bindLong(6, entity.getVersion());
        stmt.bindLong(7, entity.getDownloadedVersion());

        java.util.Date releaseDate = entity.getReleaseDate();
        if (releaseDate != null) {
            stmt.bindLong(8, releaseDate.getTime());
        }
        // Booleans become 1 or 0 in an INTEGER column.
        stmt.bindLong(9, entity.isFree() ? 1L : 0L);

        Integer downloadState = entity.getDownloadState();
        if (downloadState != null) {
            // The enum ordinal is stored as is; a NULL here reads back as null and maps to NONE in
            // Publication.
            stmt.bindLong(10, downloadState);
        }

        Integer purchaseType = entity.getPurchaseType();
        if (purchaseType != null) {
            stmt.bindLong(11, purchaseType);
        }

        String coverImageURL = entity.getCoverImageURL();
        if (coverImageURL != null) {
            stmt.bindString(12, coverImageURL);
        }
        // The float is widened to double for the REAL column and narrowed again by getFloat on
        // read.
        stmt.bindDouble(13, entity.getCoverAspectRatio());

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(14, downloadUrl);
        }
    }

    @Override
    protected void attachEntity(Publication entity) {
        super.attachEntity(entity);
        // Hands the session to the entity after the base class has attached it, so update() works
        // on entities this DAO attaches.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at the row's offset; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Publication readEntity(Cursor cursor, int offset) {
        Publication entity = new Publication();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Publication entity, int offset) {
        // All columns are read relative to offset, so with offset 5 NAME comes from column 8.
        // Nullable columns are checked with isNull; the NOT NULL ones are read directly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordId(cursor.getLong(offset + 1));
        entity.setModificationDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProductIdentifier(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVersion(cursor.getInt(offset + 5));
        entity.setDownloadedVersion(cursor.getInt(offset + 6));
        entity.setReleaseDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        // Any nonzero value counts as true.
        entity.setFree(cursor.getShort(offset + 8) != 0);
        entity.setDownloadState(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setPurchaseType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setCoverImageURL(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCoverAspectRatio(cursor.getFloat(offset + 12));
        entity.setDownloadUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Publication entity, long rowId) {
        // Copies the new row id into the entity so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Publication entity) {
        // A null entity, or one never inserted, gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True tells AbstractDao that entities of this class take the key written back by
        // updateKeyAfterInsert.
        return true;
    }

}
