package com.brisanor.android.cmn.network.serializer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a response body into a JSONObject, or a JSONArray where the body is one.
 */
public class JSONResponseSerializer implements NetworkRequestResponseSerializer {

    private Object serializedResponse;

    @Override
    public void processResponse(String response) throws Exception {
        // Trimming lets the bracket check see past leading whitespace. Any other body is parsed as
        // an object and throws if it is not valid.
        String trimmed = response.trim();
        serializedResponse = trimmed.startsWith("[") ? new JSONArray(trimmed) : new JSONObject(trimmed);
    }

    @Override
    public Object getSerializedResponse() {
        return serializedResponse;
    }
}
