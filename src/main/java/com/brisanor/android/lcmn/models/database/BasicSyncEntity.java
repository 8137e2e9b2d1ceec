package com.brisanor.android.lcmn.models.database;

import org.json.JSONObject;

import java.util.Date;

/**
 * Base of the entities that the content server syncs: the local key, the server's record id
 * and the record's modification date.
 */
public abstract class BasicSyncEntity {

    /** JSON fields of every server record: its id and its modification date in milliseconds. */
    public static final String JSON_ID = "id";
    public static final String JSON_MODIFIED = "modified";

    protected Long id;
    protected long recordId;
    protected Date modificationDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    /**
     * Fills the entity from one server record; false when the record lacks a required field.
     */
    public boolean updateWithJSONObject(JSONObject json, DaoSession daoSession) {
        // has() is also true for a key set to JSON null, and optLong then yields 0 for that field.
        if (!json.has(JSON_ID) || !json.has(JSON_MODIFIED)) {
            return false;
        }
        recordId = json.optLong(JSON_ID);
        modificationDate = new Date(json.optLong(JSON_MODIFIED));
        return true;
    }

    /** A date field given in milliseconds, or null when absent. */
    protected static Date optDate(JSONObject json, String name) {
        // isNull is true both for a missing key and for JSON null.
        return json.isNull(name) ? null : new Date(json.optLong(name));
    }

    /** A text field, or null when absent. */
    protected static String optString(JSONObject json, String name) {
        // A missing key or JSON null gives null. A number comes back in its text form.
        return json.isNull(name) ? null : json.optString(name);
    }
}
