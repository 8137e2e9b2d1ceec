/*
 * Exception thrown for HTTP statuses outside 100 to 299, carrying the status code and the error
 * body, serialized or raw.
 */
package com.brisanor.android.cmn.network;

public class NetworkResponseException extends Exception
{
    public Object getResponse()
    {
        return response;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    private int statusCode;
    private Object response;

    public NetworkResponseException(int statusCode, String msg)
    {
        this(statusCode, msg, null);
    }

    /**
     * response may be null, as the two-argument constructor passes it.
     */
    public NetworkResponseException(int statusCode, String msg, Object response)
    {
        super(msg);
        this.statusCode = statusCode;
        this.response = response;
    }
}
