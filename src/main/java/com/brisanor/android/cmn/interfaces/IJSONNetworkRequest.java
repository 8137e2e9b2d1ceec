package com.brisanor.android.cmn.interfaces;

import com.brisanor.android.cmn.network.INetworkRequest;

import org.json.JSONObject;

/**
 * A network request whose response body is a JSON object.
 */
public interface IJSONNetworkRequest extends INetworkRequest {
    /**
     * SyncNetworkRequest returns null here unless the parsed body is a JSON object.
     */
    JSONObject getJSONResponse();
}
