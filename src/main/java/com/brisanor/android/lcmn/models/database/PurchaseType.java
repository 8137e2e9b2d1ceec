package com.brisanor.android.lcmn.models.database;

/**
 * How a publication was obtained; stored by ordinal.
 */
public enum PurchaseType {
    /**
     * Stored by ordinal. Add new types only at the end; reordering changes saved rows.
     */
    NONE, FREE, PURCHASED, MARKET_SUBSCRIPTION, EXTERNAL_SUBSCRIPTION
}
