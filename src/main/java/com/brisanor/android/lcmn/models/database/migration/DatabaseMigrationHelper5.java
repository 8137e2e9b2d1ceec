/*
 * Upgrade step that adds three text columns for the Piano publisher AID, API token and resource ID
 * to APPLICATION_CONFIGURATION.
 */
package com.brisanor.android.lcmn.models.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseMigrationHelper5 extends AbstractMigrationHelper {

    @Override
    public void onUpgrade(SQLiteDatabase database) {

        // Existing rows get NULL in each new column; SQLite rejects a second run because the
        // column names would repeat.
        database.execSQL("ALTER TABLE APPLICATION_CONFIGURATION ADD COLUMN PIANO_PUBLISHER_AID TEXT");
        database.execSQL("ALTER TABLE APPLICATION_CONFIGURATION ADD COLUMN PIANO_API_TOKEN TEXT");
        database.execSQL("ALTER TABLE APPLICATION_CONFIGURATION ADD COLUMN PIANO_RESOURCE_ID TEXT");

    }

}
