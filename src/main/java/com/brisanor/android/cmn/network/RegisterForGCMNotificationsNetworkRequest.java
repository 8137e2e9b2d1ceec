/*
 * Builds a POST to the devices endpoint under BASE_URL that carries the push token and
 * DEVICE_IDENTIFIER as request parameters.
 */
package com.brisanor.android.cmn.network;

import com.brisanor.android.lcmn.network.CoverpageNetworkRequest;

/**
 * Sends the device's push token to the content server.
 */
public class RegisterForGCMNotificationsNetworkRequest extends CoverpageNetworkRequest {

    public RegisterForGCMNotificationsNetworkRequest(String token) {
        super(BASE_URL + "devices", NetworkRequestMethod.POST);
        setRequestParameter("push_token", token);
        setRequestParameter("device_identifier", DEVICE_IDENTIFIER);
    }
}
