/*
 * Checked exception with a fixed message saying that refreshing an authorization token failed.
 */
package com.brisanor.android.lcmn.managers.authentication;

public class AuthorizationRefreshTokenException extends Exception {

    public AuthorizationRefreshTokenException() {
        super("Authorization refresh token process failed.");
    }
}
