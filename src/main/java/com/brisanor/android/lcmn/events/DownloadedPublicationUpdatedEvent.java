package com.brisanor.android.lcmn.events;

import com.brisanor.android.lcmn.models.database.Publication;

/**
 * Posted when a downloaded publication is available in a newer version.
 */
public class DownloadedPublicationUpdatedEvent {
    /**
     * The downloaded publication that has a newer version available.
     */
    public final Publication publication;

    public DownloadedPublicationUpdatedEvent(Publication publication) {
        this.publication = publication;
    }
}
