/*
 * Builds the schema and the registry of DAO configurations. createAllTables makes the six tables,
 * and OpenHelper runs it on a new database or after the migration step on an older one. The
 * constructor registers each DAO class so that newSession can hand the configurations to a
 * DaoSession.
 */
package com.brisanor.android.lcmn.models.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brisanor.android.lcmn.models.database.migration.DatabaseMigrationHelper5;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper, which calls onUpgrade when a stored database has a lower
     * version.
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        TitleDao.createTable(db, ifNotExists);
        SubscriptionDao.createTable(db, ifNotExists);
        SubscriptionIntervalDao.createTable(db, ifNotExists);
        PublicationDao.createTable(db, ifNotExists);
        ApplicationConfigurationDao.createTable(db, ifNotExists);
        DeviceDao.createTable(db, ifNotExists);
    }

    /**
     * Creates the current schema on a new install; on an older database it runs the migration
     * helpers from its version on, then creates any table that it still lacks.
     */
    public static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A new database has no tables, so they are created without IF NOT EXISTS.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A database at any version below 5 runs the version 5 migration once; for example,
            // one at version 3 goes straight through it.
            if (oldVersion < 5) {
                new DatabaseMigrationHelper5().onUpgrade(db);
            }
            // IF NOT EXISTS keeps the tables the migration left in place and adds only the missing
            // ones.
            createAllTables(db, true);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // A DAO class not registered here has no configuration, and DaoSession's constructor would
        // fail when looking it up.
        registerDaoClass(TitleDao.class);
        registerDaoClass(SubscriptionDao.class);
        registerDaoClass(SubscriptionIntervalDao.class);
        registerDaoClass(PublicationDao.class);
        registerDaoClass(ApplicationConfigurationDao.class);
        registerDaoClass(DeviceDao.class);
    }

    public DaoSession newSession() {
        // Session scope gives one object per row within the session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
