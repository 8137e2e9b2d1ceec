package com.brisanor.android.lcmn.models.database;

/**
 * Where a publication's download stands; stored by ordinal.
 */
public enum PublicationDownloadState {
    /**
     * Stored by ordinal. Add new states only at the end; reordering or removing one changes saved
     * rows.
     */
    NONE, WAITING, DOWNLOADING, UNPACKING, FINISHED, ERROR, CANCELED, DELETING
}
