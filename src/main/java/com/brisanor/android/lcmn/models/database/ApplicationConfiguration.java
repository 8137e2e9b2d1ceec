/*
 * Holds the content server's application configuration record: three text settings read from its
 * JSON, on top of the id and date that BasicSyncEntity takes.
 */
package com.brisanor.android.lcmn.models.database;

import org.json.JSONObject;

/**
 * The application's configuration on the content server, one row.
 */
public class ApplicationConfiguration extends BasicSyncEntity {

    private String pianoPublisherAid;
    private String pianoApiToken;
    private String pianoResourceId;

    public ApplicationConfiguration() {
    }

    public static String getSyncElementIdentifier() {
        return "application_configuration";
    }

    public String getPianoPublisherAid() {
        return pianoPublisherAid;
    }

    public void setPianoPublisherAid(String pianoPublisherAid) {
        this.pianoPublisherAid = pianoPublisherAid;
    }

    public String getPianoApiToken() {
        return pianoApiToken;
    }

    public void setPianoApiToken(String pianoApiToken) {
        this.pianoApiToken = pianoApiToken;
    }

    public String getPianoResourceId() {
        return pianoResourceId;
    }

    public void setPianoResourceId(String pianoResourceId) {
        this.pianoResourceId = pianoResourceId;
    }

    @Override
    public boolean updateWithJSONObject(JSONObject json, DaoSession daoSession) {
        // A setting becomes null when its key is missing or JSON null. All three are assigned
        // before the parent checks for id and modified, so a record lacking those still overwrites
        // them even though the method returns false.
        pianoPublisherAid = optString(json, "piano_publisher_aid");
        pianoApiToken = optString(json, "piano_api_token");
        pianoResourceId = optString(json, "piano_resource_id");
        return super.updateWithJSONObject(json, daoSession);
    }
}
