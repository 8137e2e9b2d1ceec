package com.brisanor.android.cmn.network.serializer;

/**
 * Turns a response body into the object that a request hands to its completion handler.
 */
public interface NetworkRequestResponseSerializer {
    void processResponse(String response) throws Exception;

    /**
     * In JSONResponseSerializer this is null until processResponse has succeeded.
     */
    Object getSerializedResponse();
}
