package com.brisanor.android.lcmn.events;

import android.content.Context;

/**
 * Posted when a push tells of new content; SyncManager then syncs with this context.
 */
public class ContentAvailableGCMEvent {
    public Context context;

    /**
     * The context is kept as passed; an activity passed here stays referenced while the event
     * lives.
     */
    public ContentAvailableGCMEvent(Context context) {
        this.context = context;
    }
}
