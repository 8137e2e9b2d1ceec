package com.brisanor.android.lcmn.network;

import com.brisanor.android.cmn.network.NetworkRequest;

/**
 * A request to the publisher's content server. Every request carries the application's key,
 * package name, platform and device identifier as headers; LibraryCpgManager.startup() fills
 * them in.
 */
public class CoverpageNetworkRequest extends NetworkRequest {

    /**
     * Static and shared by every request; set it before the first request is built, as StartApp
     * does with the content-server address.
     */
    public static String BASE_URL;
    public static String APPLICATION_KEY;
    public static String PACKAGE_NAME;
    public static String PLATFORM;
    public static String DEVICE_IDENTIFIER;

    public CoverpageNetworkRequest(String url, NetworkRequestMethod method) {
        super(url, method);
        // Headers are read when the request is constructed, so a request built before startup()
        // fills these fields goes out without them.
        setRequestHeaderIfSet("X-Application-Key", APPLICATION_KEY);
        setRequestHeaderIfSet("X-Package-Name", PACKAGE_NAME);
        setRequestHeaderIfSet("X-Platform", PLATFORM);
        setRequestHeaderIfSet("X-Device-Identifier", DEVICE_IDENTIFIER);
    }

    private void setRequestHeaderIfSet(String name, String value) {
        // An unset field leaves its header out entirely.
        if (value != null) {
            setRequestHeader(name, value);
        }
    }
}
