package com.brisanor.android.lcmn.models.database;

/**
 * MARKET: bought through the app store; PRINT: a print subscription held outside the app.
 * Stored by ordinal; the server sends the name in lower case.
 */
public enum SubscriptionType {
    /**
     * Stored by ordinal: MARKET is 0 and PRINT is 1. Add new types only at the end.
     */
    MARKET, PRINT
}
