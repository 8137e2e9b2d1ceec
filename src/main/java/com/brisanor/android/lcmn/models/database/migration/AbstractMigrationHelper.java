package com.brisanor.android.lcmn.models.database.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * One step of the database upgrade: brings the schema from the previous version to its own.
 */
public abstract class AbstractMigrationHelper {
    /**
     * Receives the open database; changes made here apply on top of the schema the previous step
     * left.
     */
    public abstract void onUpgrade(SQLiteDatabase database);
}
