/*
 * Drives the app's manager end to end against the local content server that AppTestCase starts:
 * startup registration and settings, sync counts, sync failures, a title change, push-triggered
 * automatic download, deletion on opening the library, the action mapping and the notification
 * permission request. Most tests call sync() to fill the database, change the served JSON with
 * editData() and sync again, then read rows back through the DAO session or PublicationStore. The
 * DownloadedPublicationUpdatedEvent handler is registered by AppTestCase's register(this), since
 * EventBus also finds onEvent methods declared in subclasses.
 */
package com.brisanor.android.lcmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.brisanor.android.TestSupport;
import com.brisanor.android.cmn.managers.AbstractCpgManager;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.events.ContentAvailableGCMEvent;
import com.brisanor.android.lcmn.events.DownloadedPublicationUpdatedEvent;
import com.brisanor.android.lcmn.events.SyncEvent;
import com.brisanor.android.lcmn.models.PublicationActionConfigurator;
import com.brisanor.android.lcmn.models.PublicationActionConfigurator.PublicationAction;
import com.brisanor.android.lcmn.models.database.DaoSession;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.models.database.PurchaseType;
import com.brisanor.android.lcmn.network.CoverpageNetworkRequest;
import com.brisanor.android.lcmn.stores.LibraryPersistentStore;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import contentserver.ContentServer;
import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartAndSyncTest extends AppTestCase {

    /**
     * Collects updated-download events; only the content-available test reads it.
     */
    private final List<DownloadedPublicationUpdatedEvent> updatedEvents = new ArrayList<>();

    public void onEvent(DownloadedPublicationUpdatedEvent event) {
        updatedEvents.add(event);
    }

    private DaoSession session() {
        // Used only to count stored rows per table.
        return manager().getEntity(LibraryPersistentStore.class).getWritableSession();
    }

    private Publication publication(String productIdentifier) {
        return manager().getEntity(PublicationStore.class).getPublicationWithProductIdentifier(productIdentifier);
    }

    private static JsonObject newIssue(int id, boolean free) {
        // The modified value is the digits 18, then the id, then nine zeros, so newIssue(200, ...)
        // gives 18200000000000. The product identifier is "new." plus the id, matching the later
        // lookup of "new.200".
        return JsonParser.parseString("{\"id\":" + id + ",\"modified\":18" + id + "000000000,\"name\":\"New issue\","
                + "\"product_identifier\":\"new." + id + "\",\"version\":1,\"release_date\":1750000000000,\"free\":" + free + ","
                + "\"cover_aspect_ratio\":0.75,\"download_url\":\"files/issue-2024-01.zip\"}").getAsJsonObject();
    }

    @Test
    public void startupRegistersTokenAndFillsSettings() {
        // The token task must already have succeeded; idling the main looper runs its listeners,
        // and the push token then reaches the server off the main thread, so the server's
        // registration list is polled.
        assertTrue(com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken().isSuccessful());
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitUntil(() -> !server.getRegistrations().isEmpty());
        assertNotNull(server.getRegistrations().get(0).get("push_token"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The default notification channel and the static request settings for platform, key and
        // package are all in place once startup has run.
        assertNotNull(notifications.getNotificationChannel(AbstractCpgManager.DEFAULT_NOTIFICATION_CHANNEL_ID));
        assertEquals("android_phone", CoverpageNetworkRequest.PLATFORM);
        assertEquals("library-app-key", CoverpageNetworkRequest.APPLICATION_KEY);
        assertEquals(app.getPackageName(), CoverpageNetworkRequest.PACKAGE_NAME);
        assertNotNull(CoverpageNetworkRequest.DEVICE_IDENTIFIER);
    }

    @Test
    public void firstSyncInsertsAndLaterSyncUpdatesByRecordId() throws Exception {
        SyncEvent first = sync();
        assertTrue(first.success);
        // Seven changes on a first sync match the row counts checked below: three publications,
        // one title, one subscription, one device and one application configuration.
        assertEquals(7, first.changesCount);
        assertEquals(3, session().getPublicationDao().count());

        // Raising modified on one publication and on the device makes exactly those two records
        // newer than the last sync, hence two changes.
        editData(data -> {
            JsonObject changed = data.getAsJsonArray("publications").get(1).getAsJsonObject();
            changed.addProperty("modified", 1800000000000L);
            changed.addProperty("name", "Renamed");
            data.getAsJsonObject("device").addProperty("modified", 1800000000000L);
        });
        SyncEvent second = sync();
        assertEquals(2, second.changesCount);
        // The changed publication is updated in place by its record id, so the count stays at
        // three while its name changes.
        assertEquals(3, session().getPublicationDao().count());
        assertEquals("Renamed", publication("com.brisanor.citymonthly.2023.12").getName());
        assertEquals(1, session().getDeviceDao().count());
        assertEquals(1, session().getApplicationConfigurationDao().count());

        // A forced full resync brings every record again, seven changes, yet no table gains
        // duplicate rows.
        ApplicationManager.getInstance().setForceFullResync(true);
        assertEquals(7, sync().changesCount);
        assertEquals(3, session().getPublicationDao().count());
        assertEquals(1, session().getTitleDao().count());
        assertEquals(1, session().getSubscriptionDao().count());
    }

    @Test
    public void failedSyncsPostFailure() throws Exception {
        // With an unknown application key the server refuses the sync, which ends with success
        // false and zero changes; the static key is put back before the next step because every
        // later request reads it.
        CoverpageNetworkRequest.APPLICATION_KEY = "unknown";
        SyncEvent refused = sync();
        assertFalse(refused.success);
        assertEquals(0, refused.changesCount);
        CoverpageNetworkRequest.APPLICATION_KEY = "library-app-key";

        // With the server stopped the request cannot connect and the sync fails; a new server on a
        // free port needs BASE_URL reassigned, and storing it in the server field lets stopApp
        // stop this instance.
        server.stop();
        assertFalse(sync().success);
        server = new ContentServer(dataFile, FILES, "library-app-key");
        server.start(0);
        CoverpageNetworkRequest.BASE_URL = server.getBaseUrl();
        assertTrue(sync().success);
    }

    @Test
    public void newTitleClearsOldLibrary() throws Exception {
        // Adds a second subscription, of type market, so two are stored before the title changes.
        editData(data -> data.getAsJsonArray("subscriptions").add(JsonParser.parseString(
                "{\"id\":11,\"modified\":1700000000000,\"product_identifier\":\"market\",\"type\":\"market\",\"intervals\":[]}")));
        sync();
        assertEquals(2, session().getSubscriptionDao().count());
        // Giving the only title a new record id and a newer modified value makes the next sync see
        // a different title; that sync empties the publications and leaves one subscription.
        editData(data -> data.getAsJsonArray("titles").get(0).getAsJsonObject().addProperty("id", 2));
        editData(data -> data.getAsJsonArray("titles").get(0).getAsJsonObject().addProperty("modified", 1800000000000L));
        sync();
        assertEquals(0, session().getPublicationDao().count());
        assertEquals(1, session().getSubscriptionDao().count());
        assertEquals(2, session().getTitleDao().loadAll().get(0).getRecordId());
    }

    @Test
    public void contentAvailableDownloadsNewIssues() throws Exception {
        sync();
        Publication downloaded = publication("com.brisanor.citymonthly.2023.11");
        // Marks 2023.11 as downloaded at version 2, so a newer served version can count as an
        // update to an existing download.
        downloaded.setDownloadStateEnum(PublicationDownloadState.FINISHED);
        downloaded.setDownloadedVersion(2);
        downloaded.update();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, the automatic download preference and a resumed activity are
        // all set before the push event is posted.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("automatic_download_key", true).commit();
        ApplicationManager.getInstance().activityResumed();
        // Serves one new free issue with id 200 and raises another publication to version 3 with a
        // newer modified value.
        editData(data -> {
            data.getAsJsonArray("publications").add(newIssue(200, true));
            JsonObject raised = data.getAsJsonArray("publications").get(2).getAsJsonObject();
            raised.addProperty("version", 3);
            raised.addProperty("modified", 1800000000000L);
        });
        int before = syncEvents.size();
        EventBus.getDefault().post(new ContentAvailableGCMEvent(app));
        // Posting ContentAvailableGCMEvent starts a sync; the test waits for its SyncEvent and
        // then for the new issue's download to finish.
        TestSupport.waitUntil(() -> syncEvents.size() > before);
        TestSupport.waitUntil(() -> publication("new.200").getDownloadStateEnum() == PublicationDownloadState.FINISHED);
        // Exactly one updated event is expected, naming 2023.11, the issue stored as downloaded.
        assertEquals(1, updatedEvents.size());
        assertEquals("com.brisanor.citymonthly.2023.11", updatedEvents.get(0).publication.getProductIdentifier());
    }

    @Test
    public void libraryOpeningDeletesOldDownloads() {
        sync();
        List<Publication> publications = manager().getEntity(PublicationStore.class).getAllPublications();
        for (Publication publication : publications) {
            publication.setDownloadStateEnum(PublicationDownloadState.FINISHED);
            publication.update();
            // mkdirs returns true only if it created the folder, so this also checks that no
            // storage folder existed beforehand.
            assertTrue(publication.getStorageRootFolder().mkdirs());
        }
        // With automatic_delete_key at 0, opening the library leaves downloads in place; at 1,
        // every finished download's folder is removed and its state reset to NONE.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("automatic_delete_key", "0").commit();
        Robolectric.buildActivity(LibraryActivity.class).create();
        assertTrue(publications.get(0).getStorageRootFolder().exists());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("automatic_delete_key", "1").commit();
        Robolectric.buildActivity(LibraryActivity.class).create();
        for (Publication publication : publications) {
            assertFalse(publication.getStorageRootFolder().exists());
            assertEquals(PublicationDownloadState.NONE, publication.getDownloadStateEnum());
        }
    }

    @Test
    public void actionConfiguratorMapsPublications() {
        sync();
        // Each step changes only the in-memory publication, never calling update(): free, then
        // covered by a subscription, then for sale once the release date moves to 1800000000000,
        // then purchased, and finally download states taking precedence over the purchase.
        assertEquals(PublicationAction.IS_FREE, PublicationActionConfigurator.configure(publication("com.brisanor.citymonthly.2024.01")));
        Publication covered = publication("com.brisanor.citymonthly.2023.12");
        assertEquals(PublicationAction.DOWNLOAD_VIA_SUBSCRIPTIONS, PublicationActionConfigurator.configure(covered));
        covered.setReleaseDate(new java.util.Date(1800000000000L));
        assertEquals(PublicationAction.FOR_SALE, PublicationActionConfigurator.configure(covered));
        covered.setPurchaseTypeEnum(PurchaseType.PURCHASED);
        assertEquals(PublicationAction.IS_PURCHASED, PublicationActionConfigurator.configure(covered));
        covered.setDownloadStateEnum(PublicationDownloadState.UNPACKING);
        assertEquals(PublicationAction.DOWNLOADING_OR_UNPACKING, PublicationActionConfigurator.configure(covered));
        covered.setDownloadStateEnum(PublicationDownloadState.FINISHED);
        assertEquals(PublicationAction.FINISHED, PublicationActionConfigurator.configure(covered));
    }

    @Test
    public void libraryRequestsNotificationPermissionWhenDenied() {
        // With POST_NOTIFICATIONS denied, creating LibraryActivity requests it as the first
        // permission of that request.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity activity = Robolectric.buildActivity(LibraryActivity.class).create().get();
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, requested[0]);
    }
}
