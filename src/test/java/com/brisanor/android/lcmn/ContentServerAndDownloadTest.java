/*
 * Tests publication downloads and raw network requests against the local content server: a served
 * zip unpacked with progress, a missing zip, a paid issue without rights, a download started by a
 * service, and the sync and registration requests read directly. run() turns a request's
 * asynchronous completion into a blocking call: its handler sets a flag on success or error,
 * TestSupport.waitUntil polls that flag, and the request's JSON response is then returned.
 */
package com.brisanor.android.lcmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brisanor.android.TestSupport;
import com.brisanor.android.cmn.network.INetworkRequest;
import com.brisanor.android.cmn.network.RegisterForGCMNotificationsNetworkRequest;
import com.brisanor.android.cmn.network.SyncNetworkRequest;
import com.brisanor.android.lcmn.managers.NewIssueAvailableForDownloadService;
import com.brisanor.android.lcmn.models.PublicationDownloader;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.network.CoverpageNetworkRequest;
import com.brisanor.android.lcmn.stores.PublicationStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentServerAndDownloadTest extends AppTestCase {

    /**
     * The free issue in the served data; the paid-issue test flips its free flag in memory.
     */
    private static final String FREE_ISSUE = "com.brisanor.citymonthly.2024.01";

    private Publication freeIssue() {
        return manager().getEntity(PublicationStore.class).getPublicationWithProductIdentifier(FREE_ISSUE);
    }

    private JSONObject run(SyncNetworkRequest request) {
        // A one-element array because the anonymous handler can only capture effectively final
        // locals, while its element can still change; setting it on error too ends the wait when
        // the request fails.
        boolean[] done = new boolean[1];
        request.runWithCompletionHandler(new INetworkRequest.CompletionHandler() {
            @Override
            public void onSuccess(Object result) {
                done[0] = true;
            }

            @Override
            public void onError(Exception exception) {
                done[0] = true;
            }
        });
        TestSupport.waitUntil(() -> done[0]);
        return request.getJSONResponse();
    }

    @Test
    public void downloadUnpacksServedZipWithProgress() {
        assertTrue(sync().success);
        Publication publication = freeIssue();
        List<Float> progress = new ArrayList<>();
        publication.getDownloader().addDownloadObserver(new PublicationDownloader.DownloadObserver() {
            // Only progress values are collected; the state is read by polling below.
            @Override
            public void onDownloadProgress(Publication p, float value) {
                progress.add(value);
            }

            @Override
            public void onDownloadStateChanged(Publication p) {
            }
        });
        publication.getDownloader().initiateDownload();
        TestSupport.waitUntil(() -> publication.getDownloadStateEnum() == PublicationDownloadState.FINISHED);
        // The unpacked zip's pages/page1.xml lies under the storage folder, the downloaded version
        // equals the version, and the last progress report is 1 within 0.001.
        assertTrue(new File(publication.getStorageRootFolder(), "pages/page1.xml").exists());
        assertEquals(publication.getVersion(), publication.getDownloadedVersion());
        assertEquals(1f, progress.get(progress.size() - 1), 0.001);
    }

    @Test
    public void missingZipEndsInError() throws Exception {
        // Pointing the first publication at a file the server lacks makes the download end in
        // ERROR instead of FINISHED.
        editData(data -> data.getAsJsonArray("publications").get(0).getAsJsonObject().addProperty("download_url", "files/missing.zip"));
        sync();
        Publication publication = freeIssue();
        publication.getDownloader().initiateDownload();
        TestSupport.waitUntil(() -> publication.getDownloadStateEnum() == PublicationDownloadState.ERROR);
    }

    @Test
    public void paidIssueIsNotDownloadedWithoutPurchaseOrSubscription() {
        sync();
        Publication paid = manager().getEntity(PublicationStore.class).getPublicationWithProductIdentifier("com.brisanor.citymonthly.2024.01");
        paid.setFree(false);
        // Refusal happens inside initiateDownload: the state is read at once, without waiting, and
        // is still NONE.
        paid.getDownloader().initiateDownload();
        assertEquals(PublicationDownloadState.NONE, paid.getDownloadStateEnum());
    }

    @Test
    public void serviceDownloadsThePublication() {
        sync();
        // The service reads the identifier from the product-identifier extra; startCommand passes
        // flags 0 and start id 1.
        Intent intent = new Intent(app, NewIssueAvailableForDownloadService.class).putExtra("product-identifier", FREE_ISSUE);
        Robolectric.buildService(NewIssueAvailableForDownloadService.class, intent).create().startCommand(0, 1);
        TestSupport.waitUntil(() -> freeIssue().getDownloadStateEnum() == PublicationDownloadState.FINISHED);
    }

    @Test
    public void syncRequestBringsChangesSinceDate() throws Exception {
        JSONObject all = run(new SyncNetworkRequest(new Date(0)));
        // A since-date of 0 returns every record, three publications and one title, with download
        // URLs made absolute on the server's base URL.
        assertEquals(3, all.getJSONArray("publications").length());
        assertEquals(1, all.getJSONArray("titles").length());
        assertTrue(all.getJSONArray("publications").getJSONObject(0).getString("download_url").startsWith(server.getBaseUrl()));

        editData(data -> data.getAsJsonArray("publications").get(1).getAsJsonObject().addProperty("modified", 1800000000000L));
        // After raising modified on the record at index 1, a since-date of 1700000000000 returns
        // just that publication, id 101, no titles and a null device.
        JSONObject later = run(new SyncNetworkRequest(new Date(1700000000000L)));
        assertEquals(1, later.getJSONArray("publications").length());
        assertEquals(101, later.getJSONArray("publications").getJSONObject(0).getInt("id"));
        assertEquals(0, later.getJSONArray("titles").length());
        assertTrue(later.isNull("device"));

        String key = CoverpageNetworkRequest.APPLICATION_KEY;
        // Restored in finally because the key is static and startApp does not reset it, so a
        // failed assertion would leave later tests with the unknown key; the server answers that
        // key with response KO.
        CoverpageNetworkRequest.APPLICATION_KEY = "unknown";
        try {
            assertEquals("KO", run(new SyncNetworkRequest(new Date(0))).getString("response"));
        } finally {
            CoverpageNetworkRequest.APPLICATION_KEY = key;
        }
    }

    @Test
    public void registrationIsRecorded() {
        boolean[] done = new boolean[1];
        // onError does nothing, so a failed registration leaves the flag unset and only waitUntil
        // ends the wait.
        new RegisterForGCMNotificationsNetworkRequest("token-123").runWithCompletionHandler(new INetworkRequest.CompletionHandler() {
            @Override
            public void onSuccess(Object result) {
                done[0] = true;
            }

            @Override
            public void onError(Exception exception) {
            }
        });
        TestSupport.waitUntil(() -> done[0]);
        // The server records each registration with its push token and the device identifier sent
        // with it.
        assertTrue(server.getRegistrations().stream().anyMatch(r -> "token-123".equals(r.get("push_token"))
                && CoverpageNetworkRequest.DEVICE_IDENTIFIER.equals(r.get("device_identifier"))));
    }
}
