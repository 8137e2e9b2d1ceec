package com.brisanor.android.cmn.managers;

/**
 * Migrates the stored data of an earlier application type; this application has none to migrate.
 */
public class ApplicationTypeMigrationManager {
}
