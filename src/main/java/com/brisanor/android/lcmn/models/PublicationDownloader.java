/*
 * Drives a publication through its download states. initiateDownload refuses an issue that is
 * already running or not entitled, removes any old zip, marks the publication DOWNLOADING and
 * starts a request that writes the zip into the cache's downloads folder. On success, unpack marks
 * it UNPACKING, unarchives into the storage folder, records the downloaded version and marks it
 * FINISHED; any failure deletes the zip and marks it ERROR. Every state change goes through
 * setState, which stores the state on the publication row and then tells the observers; progress
 * goes through notifyProgress.
 */
package com.brisanor.android.lcmn.models;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.network.INetworkRequest;
import com.brisanor.android.cmn.network.NetworkRequest;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.network.CoverpageNetworkRequest;
import com.brisanor.android.lcmn.utils.Unarchiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Downloads a publication's issue zip from the content server and unpacks it into the
 * publication's storage folder. There is one downloader per publication object (the database
 * session hands out one object per row), so every view of it observes the same download. Runs from the main thread; observers are told there.
 */
public class PublicationDownloader {

    private static final Logger logger = LoggerFactory.getLogger(PublicationDownloader.class);

    /**
     * Keyed by the publication object under Publication's equals and hashCode, and guarded by the
     * synchronized getDownloader.
     */
    private static final Map<Publication, PublicationDownloader> downloaders = new WeakHashMap<>();

    /**
     * Told of a download's progress (0 to 1) and of each change of its state.
     */
    public interface DownloadObserver {
        void onDownloadProgress(Publication publication, float progress);

        void onDownloadStateChanged(Publication publication);
    }

    private final Publication publication;
    /**
     * Holds no duplicates, which addDownloadObserver ensures. Both notify methods iterate over a
     * copy, so an observer may remove itself inside its own callback.
     */
    private final List<DownloadObserver> observers = new ArrayList<>();

    private PublicationDownloader(Publication publication) {
        this.publication = publication;
    }

    /** The downloader of that publication, made on first use. */
    public static synchronized PublicationDownloader getDownloader(Publication publication) {
        PublicationDownloader downloader = downloaders.get(publication);
        if (downloader == null) {
            downloader = new PublicationDownloader(publication);
            downloaders.put(publication, downloader);
        }
        return downloader;
    }

    public void addDownloadObserver(DownloadObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeDownloadObserver(DownloadObserver observer) {
        observers.remove(observer);
    }

    /**
     * Reads the state stored on the publication rather than a flag of its own, so it answers the
     * same for anyone holding that publication.
     */
    public boolean isRunning() {
        PublicationDownloadState state = publication.getDownloadStateEnum();
        return state == PublicationDownloadState.DOWNLOADING || state == PublicationDownloadState.UNPACKING;
    }

    /**
     * Starts the download unless one runs already. Only an issue that is free, bought or covered
     * by a subscription on record is downloaded.
     */
    public void initiateDownload() {
        if (isRunning()) {
            return;
        }
        // configure looks at the download state first, so a FINISHED, WAITING or DELETING issue
        // gets that action and is refused here even when it is free. An issue in the ERROR state
        // falls through to the rights checks, so a failed download can be started again.
        PublicationActionConfigurator.PublicationAction action = PublicationActionConfigurator.configure(publication);
        if (action != PublicationActionConfigurator.PublicationAction.IS_FREE
                && action != PublicationActionConfigurator.PublicationAction.IS_PURCHASED
                && action != PublicationActionConfigurator.PublicationAction.DOWNLOAD_VIA_SUBSCRIPTIONS) {
            logger.warn("Publication {} is not available for download", publication.getProductIdentifier());
            return;
        }
        ((LibraryCpgManager) LibraryCpgManager.getInstance()).cancelNotificationRelevantToPublication(publication);
        // The zip is named after the product identifier; for example, identifier "abc" gives
        // abc.zip inside the downloads folder.
        final File zipFile = new File(getDownloadsDir(), publication.getProductIdentifier() + ".zip");
        zipFile.getParentFile().mkdirs();
        // Removes a zip left from an earlier attempt before the new one is written.
        zipFile.delete();
        // Set before the request starts, so isRunning already blocks a second call.
        setState(PublicationDownloadState.DOWNLOADING);

        NetworkRequest request = new CoverpageNetworkRequest(publication.getDownloadUrl(), NetworkRequest.NetworkRequestMethod.GET);
        request.setDownloadDestination(zipFile.getAbsolutePath());
        request.setProgressHandler(new INetworkRequest.ProgressHandler() {
            @Override
            public void onProgress(int bytesRead, int bytesTotal) {
                // A total of zero or less means the size is unknown and is skipped, which also
                // avoids dividing by zero; 512 of 2048 bytes reports 0.25.
                if (bytesTotal > 0) {
                    notifyProgress((float) bytesRead / bytesTotal);
                }
            }
        });
        request.runWithCompletionHandler(new INetworkRequest.CompletionHandler() {
            @Override
            public void onSuccess(Object result) {
                // Reports completion even when the last progress callback stopped short of the
                // total.
                notifyProgress(1f);
                unpack(zipFile);
            }

            @Override
            public void onError(Exception exception) {
                logger.error("Download of " + publication.getProductIdentifier() + " failed", exception);
                zipFile.delete();
                setState(PublicationDownloadState.ERROR);
            }
        });
    }

    protected void unpack(final File zipFile) {
        setState(PublicationDownloadState.UNPACKING);
        String destination;
        try {
            File root = publication.getStorageRootFolder();
            root.mkdirs();
            // The unarchiver gets a canonical path with a trailing separator, so a folder
            // ".../issue" is passed as ".../issue/".
            destination = root.getCanonicalPath() + File.separator;
        } catch (IOException e) {
            logger.error("No storage folder for " + publication.getProductIdentifier(), e);
            setState(PublicationDownloadState.ERROR);
            return;
        }
        new Unarchiver(zipFile.getAbsolutePath(), destination).unarchiveWithCompletionHandler(new Unarchiver.CompletionHandler() {
            @Override
            public void onSuccess(Object result) {
                zipFile.delete();
                // Set before setState, whose update() stores it together with FINISHED.
                publication.setDownloadedVersion(publication.getVersion());
                setState(PublicationDownloadState.FINISHED);
            }

            @Override
            public void onError(Throwable error) {
                logger.error("Unpacking of " + publication.getProductIdentifier() + " failed", error);
                zipFile.delete();
                setState(PublicationDownloadState.ERROR);
            }
        });
    }

    /** The folder where issue zips wait to be unpacked; ApplicationManager clears it at startup. */
    protected File getDownloadsDir() {
        return new File(ApplicationManager.getInstance().getApplicationContext().getCacheDir(), ApplicationManager.DOWNLOADS_DIR_NAME);
    }

    protected void setState(PublicationDownloadState state) {
        // Stored before the observers are called, so an observer that reads the publication in its
        // callback sees the new state.
        publication.setDownloadStateEnum(state);
        publication.update();
        for (DownloadObserver observer : new ArrayList<>(observers)) {
            observer.onDownloadStateChanged(publication);
        }
    }

    protected void notifyProgress(float progress) {
        for (DownloadObserver observer : new ArrayList<>(observers)) {
            observer.onDownloadProgress(publication, progress);
        }
    }
}
