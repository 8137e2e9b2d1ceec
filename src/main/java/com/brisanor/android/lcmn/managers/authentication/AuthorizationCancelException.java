/*
 * Checked exception with a fixed message saying the user cancelled the authorization process.
 */
package com.brisanor.android.lcmn.managers.authentication;

public class AuthorizationCancelException extends Exception {

    public AuthorizationCancelException() {
        super("Authorization process was cancelled by the user.");
    }
}
