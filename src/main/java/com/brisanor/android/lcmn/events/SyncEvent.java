package com.brisanor.android.lcmn.events;

/**
 * Posted when a sync ends, successful or not.
 */
public class SyncEvent {
    public final boolean success;
    /**
     * Posted on failure too, so check success before using the count.
     */
    public final int changesCount;

    public SyncEvent(boolean success, int changesCount) {
        this.success = success;
        this.changesCount = changesCount;
    }
}
