/*
 * Enumerates three authentication strategy values: PIANO, EXTERNAL and NONE.
 */
package com.brisanor.android.lcmn.managers.authentication;

public enum AuthenticationStrategyType {

    PIANO,
    EXTERNAL,
    NONE
}
