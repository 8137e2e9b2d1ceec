/*
 * Exercises the greenDAO data layer inside a Robolectric app. It covers Publication and
 * Subscription records built from JSON, the queries of PublicationStore and SubscriptionStore, and
 * the upgrade of a version 4 database. It also covers MigrationManager moving an old app's storage
 * folder into a publication's folder, and TagsAdapter binding tag labels. Records go in through
 * the writable session of LibraryPersistentStore. Several checks read back through a fresh
 * DaoMaster session on the same database, so values come from the table and not from objects the
 * first session already holds.
 */
package com.brisanor.android.lcmn.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brisanor.android.TestSupport;
import com.brisanor.android.lcmn.AppTestCase;
import com.brisanor.android.lcmn.enums.AutomaticDeleteValue;
import com.brisanor.android.lcmn.managers.MigrationManager;
import com.brisanor.android.lcmn.models.database.DaoMaster;
import com.brisanor.android.lcmn.models.database.DaoSession;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.models.database.Subscription;
import com.brisanor.android.lcmn.models.database.Tag;
import com.brisanor.android.lcmn.stores.LibraryPersistentStore;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.brisanor.android.lcmn.stores.SubscriptionStore;
import com.brisanor.android.lcmn.ui.adapters.TagsAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends AppTestCase {

    private DaoSession session() {
        return manager().getEntity(LibraryPersistentStore.class).getWritableSession();
    }

    /**
     * Builds a publication from a full JSON record; updateWithJSONObject must accept it, and the
     * insert gives it the database id that later tests load by.
     */
    private Publication insertPublication(String productIdentifier, long recordId, long releaseDate, boolean free) throws Exception {
        Publication publication = new Publication();
        assertTrue(publication.updateWithJSONObject(new JSONObject()
                .put("id", recordId).put("modified", 1700000000000L).put("name", "Issue " + recordId)
                .put("product_identifier", productIdentifier).put("version", 3).put("release_date", releaseDate)
                .put("free", free).put("cover_image_url", "http://127.0.0.1/c.png").put("cover_aspect_ratio", 0.5)
                .put("download_url", "http://127.0.0.1/i.zip"), session()));
        session().getPublicationDao().insert(publication);
        return publication;
    }

    @Test
    public void publicationFromJsonIsStoredAndFound() throws Exception {
        insertPublication("com.brisanor.issue.1", 7, 1704067200000L, true);
        // A new session has no cache of the inserted object, so these values round-trip through
        // SQLite; unique() also fails if more than one row exists.
        Publication stored = new DaoMaster(session().getDatabase()).newSession().getPublicationDao().queryBuilder().unique();
        assertEquals(7, stored.getRecordId());
        assertEquals("Issue 7", stored.getName());
        assertEquals(3, stored.getVersion());
        assertEquals(new Date(1704067200000L), stored.getReleaseDate());
        assertTrue(stored.isFree());
        assertEquals(0.5f, stored.getCoverAspectRatio(), 0.001);
        assertEquals(PublicationDownloadState.NONE, stored.getDownloadStateEnum());
        assertNull(manager().getEntity(PublicationStore.class).getPublicationWithProductIdentifier("unknown"));
        // A record carrying only an id is refused, so updateWithJSONObject returns false when the
        // other fields are absent.
        assertFalse(new Publication().updateWithJSONObject(new JSONObject().put("id", 1), session()));
    }

    @Test
    public void storeRules() throws Exception {
        long now = System.currentTimeMillis();
        // Releases 40 days ago and 3 days ago, both marked FINISHED below, so only the release
        // date separates them for automatic deletion.
        Publication old = insertPublication("old", 1, now - TimeUnit.DAYS.toMillis(40), true);
        Publication recent = insertPublication("recent", 2, now - TimeUnit.DAYS.toMillis(3), true);
        for (Publication publication : Arrays.asList(old, recent)) {
            publication.setDownloadStateEnum(PublicationDownloadState.FINISHED);
            publication.update();
        }
        PublicationStore publications = manager().getEntity(PublicationStore.class);
        // Under the one-week rule the 40-day issue is past seven days and the 3-day one is not;
        // NONE turns automatic deletion off and yields an empty list.
        assertEquals(Arrays.asList(old), publications.getAllPublicationsToAutomaticDelete(AutomaticDeleteValue.ONE_WEEK));
        assertTrue(publications.getAllPublicationsToAutomaticDelete(AutomaticDeleteValue.NONE).isEmpty());
        // All publications come back with the newer release first.
        assertEquals(Arrays.asList(recent, old), publications.getAllPublications());

        File folder = old.getStorageRootFolder();
        assertTrue(new File(folder, "pages").mkdirs());
        // Deleting stored files removes the root folder with its subfolders and resets the
        // download state in the database, which a fresh session confirms.
        publications.deleteStoredFilesOfPublication(old, null);
        assertFalse(folder.exists());
        assertEquals(PublicationDownloadState.NONE, new DaoMaster(session().getDatabase()).newSession().getPublicationDao()
                .load(old.getId()).getDownloadStateEnum());

        // Two subscriptions with one interval each: "market" covers 1000 to 2000 ms, "print" 5000
        // to 6000 ms.
        for (String record : new String[]{
                "{\"id\":1,\"modified\":1,\"product_identifier\":\"market\",\"type\":\"market\",\"intervals\":[{\"start\":1000,\"end\":2000}]}",
                "{\"id\":2,\"modified\":1,\"product_identifier\":\"print\",\"type\":\"print\",\"intervals\":[{\"start\":5000,\"end\":6000}]}"}) {
            Subscription subscription = new Subscription();
            subscription.updateWithJSONObject(new JSONObject(record), session());
            session().getSubscriptionDao().insert(subscription);
        }
        SubscriptionStore subscriptions = manager().getEntity(SubscriptionStore.class);
        assertEquals("market", subscriptions.getActiveSubscriptionIntervalForDate(new Date(1500)).getSubscription().getProductIdentifier());
        // 999 and 2001 lie one millisecond outside the market interval on either side, so no
        // interval matches.
        assertNull(subscriptions.getActiveSubscriptionIntervalForDate(new Date(999)));
        assertNull(subscriptions.getActiveSubscriptionIntervalForDate(new Date(2001)));
        // Only subscriptions of type market are removed; the print one still answers for 5500.
        subscriptions.deleteAllMarketSubscriptions();
        assertNull(subscriptions.getActiveSubscriptionIntervalForDate(new Date(1500)));
        assertEquals("print", subscriptions.getActiveSubscriptionIntervalForDate(new Date(5500)).getSubscription().getProductIdentifier());
    }

    @Test
    public void versionFourDatabaseIsUpgraded() {
        // Creates a version 4 database by hand, whose configuration table lacks the Piano columns,
        // with one row, then opens it through DaoMaster.OpenHelper to run the upgrade.
        File path = app.getDatabasePath("old.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE APPLICATION_CONFIGURATION (_id INTEGER PRIMARY KEY AUTOINCREMENT, RECORD_ID INTEGER NOT NULL, MODIFICATION_DATE INTEGER)");
        ContentValues row = new ContentValues();
        row.put("RECORD_ID", 42);
        old.insert("APPLICATION_CONFIGURATION", null, row);
        old.setVersion(4);
        old.close();

        SQLiteDatabase upgraded = new DaoMaster.OpenHelper(app, "old.db").getWritableDatabase();
        // The query throws unless the upgrade added the three Piano columns; the old row keeps
        // RECORD_ID 42 and gets null in the new columns.
        try (Cursor cursor = upgraded.rawQuery("SELECT RECORD_ID, PIANO_PUBLISHER_AID, PIANO_API_TOKEN, PIANO_RESOURCE_ID FROM APPLICATION_CONFIGURATION", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(42, cursor.getInt(0));
            assertTrue(cursor.isNull(1));
        }
        assertEquals(5, upgraded.getVersion());
        // rawQuery throws if PUBLICATION or its COVER_IMAGE_URL column is missing after the
        // upgrade.
        upgraded.rawQuery("SELECT COVER_IMAGE_URL FROM PUBLICATION", null).close();
    }

    @Test
    public void migrationMovesOldPublicationFolder() throws Exception {
        // Record id 5, whose files the old store keeps under "issue.5"; the inserted record has
        // version 3.
        Publication publication = insertPublication("com.brisanor.issue.5", 5, 1704067200000L, false);
        File store = oldStoreWithPage();
        new File(store, "issue.5/thumbs").mkdirs();
        // An extra folder and a stray file in the old store must not stop the whole store being
        // removed.
        java.nio.file.Files.write(new File(store, "settings.bin").toPath(), new byte[]{1});

        MigrationManager migration = migrate();
        assertTrue(new File(publication.getStorageRootFolder(), "pages/page1.xml").exists());
        assertEquals(PublicationDownloadState.FINISHED, publication.getDownloadStateEnum());
        // The migration marks the moved issue FINISHED and takes the record's version 3 as the
        // downloaded version.
        assertEquals(3, publication.getDownloadedVersion());
        assertFalse(store.exists());
        assertFalse(migration.hasOldData());
    }

    @Test
    public void migrationThatFailsToCopyIntoASubfolderLeavesThePublicationUnfinished() throws Exception {
        Publication publication = insertPublication("com.brisanor.issue.5", 5, 1704067200000L, false);
        oldStoreWithPage();
        // A folder stands where the page goes, so the folder cannot be renamed and the page not copied.
        new File(publication.getStorageRootFolder(), "pages/page1.xml").mkdirs();

        // migrate() waits for onComplete, so the migration must still complete when a copy fails,
        // only leaving this publication at NONE.
        migrate();
        assertEquals(PublicationDownloadState.NONE, publication.getDownloadStateEnum());
    }

    /** The old app's storage folder, holding a page of issue 5. */
    private File oldStoreWithPage() throws Exception {
        // The old store sits in the app's data folder, beside the files folder, under the package
        // name and "Local Store".
        File store = new File(app.getFilesDir().getParentFile(), app.getPackageName() + "/Local Store");
        File oldPage = new File(store, "issue.5/publication/pages/page1.xml");
        oldPage.getParentFile().mkdirs();
        java.nio.file.Files.write(oldPage.toPath(), "<page/>".getBytes());
        return store;
    }

    /** Runs the migration of the old folder and waits for its end. */
    private MigrationManager migrate() {
        MigrationManager migration = new MigrationManager(app);
        // The old folder must be detected before the run; after a full migration hasOldData turns
        // false.
        assertTrue(migration.hasOldData());
        // A one-element array lets the anonymous listener set the flag that waitUntil polls.
        boolean[] complete = new boolean[1];
        migration.startMigrationAsync(new MigrationManager.MigrationListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onComplete() {
                complete[0] = true;
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        TestSupport.waitUntil(() -> complete[0]);
        return migration;
    }

    @Test
    public void tagsAdapterBindsLocalizedOrPlainName() {
        // "app-name" resolves to a string resource whose text is shown; "missing-key" has none, so
        // the tag's own name is used, and both get a leading "#".
        TagsAdapter adapter = new TagsAdapter(Arrays.asList(new Tag(1, "Sports", "app-name"), new Tag(2, "Travel", "missing-key")));
        FrameLayout parent = new FrameLayout(app);
        // The holder's itemView is a TextView that is bound again for each position.
        TagsAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("#Magazine Library", ((TextView) holder.itemView).getText().toString());
        adapter.onBindViewHolder(holder, 1);
        assertEquals("#Travel", ((TextView) holder.itemView).getText().toString());
    }
}
