/*
 * Holds the magazine title's name, filled from a sync record by updateWithJSONObject and stored by
 * TitleDao.
 */
package com.brisanor.android.lcmn.models.database;

import org.json.JSONObject;

/**
 * The magazine title the library belongs to.
 */
public class Title extends BasicSyncEntity {

    private String name;

    public Title() {
    }

    public static String getSyncCollectionIdentifier() {
        return "titles";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean updateWithJSONObject(JSONObject json, DaoSession daoSession) {
        // The name is set before the superclass update and stays set even if that call returns
        // false.
        name = optString(json, "name");
        return super.updateWithJSONObject(json, daoSession);
    }
}
