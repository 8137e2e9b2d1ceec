package com.brisanor.android.lcmn.models.database;

/**
 * A tag shown with a publication; the localization key names a string resource.
 */
public class Tag {

    private long recordId;
    private String name;
    private String localizationKey;

    /**
     * A plain value object, not a DAO entity. It has no setters, so its fields are fixed at
     * construction.
     */
    public Tag(long recordId, String name, String localizationKey) {
        this.recordId = recordId;
        this.name = name;
        this.localizationKey = localizationKey;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getName() {
        return name;
    }

    public String getLocalizationKey() {
        return localizationKey;
    }
}
