/*
 * Looks up the issue in PublicationStore, sets its purchase type from
 * PublicationActionConfigurator's verdict, then starts its download and waits on a download
 * observer. Each start is tied to its own startId: it stops at once when the issue is unknown or
 * not downloadable, or from the observer when the download finishes or fails. Every path returns
 * START_NOT_STICKY, so the system does not restart the service after killing it.
 */
package com.brisanor.android.lcmn.managers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.models.PublicationActionConfigurator;
import com.brisanor.android.lcmn.models.PublicationDownloader;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.models.database.PurchaseType;
import com.brisanor.android.lcmn.models.database.SubscriptionType;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.brisanor.android.lcmn.stores.SubscriptionStore;

/**
 * Downloads a new issue while the application is in the background: SyncManager starts it with
 * the issue's "product-identifier"; it stops when the download ends.
 */
public class NewIssueAvailableForDownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The intent can be null when the system restarts the service; this is treated like a
        // missing identifier.
        String productIdentifier = intent != null ? intent.getStringExtra("product-identifier") : null;
        Publication publication = productIdentifier == null ? null
                : LibraryCpgManager.getInstance().getEntity(PublicationStore.class).getPublicationWithProductIdentifier(productIdentifier);
        if (publication == null) {
            // stopSelf(startId) stops the service only if no later start has arrived, so another
            // start's download is not cut short.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        switch (PublicationActionConfigurator.configure(publication)) {
            case IS_FREE:
                publication.setPurchaseTypeEnum(PurchaseType.FREE);
                break;
            case DOWNLOAD_VIA_SUBSCRIPTIONS:
                // The purchase type comes from the subscription active on the issue's release
                // date: a print subscription gives EXTERNAL_SUBSCRIPTION, any other type
                // MARKET_SUBSCRIPTION.
                publication.setPurchaseTypeEnum(LibraryCpgManager.getInstance().getEntity(SubscriptionStore.class)
                        .getActiveSubscriptionIntervalForDate(publication.getReleaseDate())
                        .getSubscription().getTypeEnum() == SubscriptionType.PRINT
                        ? PurchaseType.EXTERNAL_SUBSCRIPTION : PurchaseType.MARKET_SUBSCRIPTION);
                break;
            case IS_PURCHASED:
                // Already-purchased issues keep the purchase type they have.
                break;
            default:
                // Any other state, e.g. finished, needs no download.
                stopSelf(startId);
                return START_NOT_STICKY;
        }
        final PublicationDownloader downloader = publication.getDownloader();
        // The observer is added before the download starts, so no state change is missed.
        downloader.addDownloadObserver(new PublicationDownloader.DownloadObserver() {
            @Override
            public void onDownloadProgress(Publication publication, float progress) {
            }

            @Override
            public void onDownloadStateChanged(Publication publication) {
                PublicationDownloadState state = publication.getDownloadStateEnum();
                if (state == PublicationDownloadState.FINISHED || state == PublicationDownloadState.ERROR) {
                    // Removed at the end so it does not outlive this start.
                    downloader.removeDownloadObserver(this);
                    stopSelf(startId);
                }
            }
        });
        downloader.initiateDownload();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only; binding is not offered.
        return null;
    }
}
