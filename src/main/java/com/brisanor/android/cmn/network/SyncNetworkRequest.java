/*
 * Builds a GET to the sync endpoint with modified_since set to the date in milliseconds since the
 * epoch. It exposes the parsed response as a JSONObject.
 */
package com.brisanor.android.cmn.network;

import com.brisanor.android.cmn.interfaces.IJSONNetworkRequest;
import com.brisanor.android.lcmn.network.CoverpageNetworkRequest;

import org.json.JSONObject;

import java.util.Date;

/**
 * Asks the content server for every record changed after the given date.
 */
public class SyncNetworkRequest extends CoverpageNetworkRequest implements IJSONNetworkRequest {

    public SyncNetworkRequest(Date modifiedSince) {
        super(BASE_URL + "sync", NetworkRequestMethod.GET);
        setRequestParameter("modified_since", Long.toString(modifiedSince.getTime()));
    }

    @Override
    public JSONObject getJSONResponse() {
        Object response = getResponseSerializer() != null ? getResponseSerializer().getSerializedResponse() : null;
        // This returns null when no serializer is set or when the body parsed to something else,
        // such as a JSONArray.
        return response instanceof JSONObject ? (JSONObject) response : null;
    }
}
