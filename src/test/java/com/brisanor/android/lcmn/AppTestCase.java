/*
 * Gives each test its own copy of the served JSON in a JUnit temporary folder, a server on a free
 * port reading that copy, and a manager rebuilt from scratch on the test's Application. Subclasses
 * drive it through sync() and editData() and see every SyncEvent in syncEvents, since setup
 * registers the test instance on the default EventBus and teardown unregisters it and stops the
 * server.
 */
package com.brisanor.android.lcmn;

import android.app.Application;

import com.brisanor.android.TestSupport;
import com.brisanor.android.lcmn.events.SyncEvent;
import com.brisanor.android.lcmn.managers.SyncManager;
import com.brisanor.android.lcmn.network.CoverpageNetworkRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import contentserver.ContentServer;
import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Test base: the app as it starts (a fresh LibraryCpgManager on this test's Application) with
 * the content-server stand-in serving a copy of its data file, BASE_URL pointed at it.
 */
public abstract class AppTestCase {

    /**
     * Relative path, resolved against the directory the tests run in.
     */
    protected static final File FILES = new File("stubs/contentserver/data/files");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Application app;
    protected ContentServer server;
    protected File dataFile;
    protected final List<SyncEvent> syncEvents = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        dataFile = folder.newFile("content.json");
        // REPLACE_EXISTING is needed because newFile has already created the target; edits then
        // change only this copy.
        Files.copy(Paths.get("stubs/contentserver/data/content.json"), dataFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server = new ContentServer(dataFile, FILES, "library-app-key");
        // Port 0 lets the system choose a free port, so BASE_URL has to come from getBaseUrl().
        server.start(0);
        app = RuntimeEnvironment.getApplication();
        // App statics outlive a test: start the manager afresh on this test's Application.
        if (LibraryCpgManager.instance != null) {
            // Unregistering the previous SyncManager keeps it from also reacting to this test's
            // events.
            EventBus.getDefault().unregister(LibraryCpgManager.instance.getEntity(SyncManager.class));
        }
        LibraryCpgManager.instance = null;
        LibraryCpgManager.getInstance().onCreate(app);
        CoverpageNetworkRequest.BASE_URL = server.getBaseUrl();
        EventBus.getDefault().register(this);
    }

    @After
    public void stopApp() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    public void onEvent(SyncEvent event) {
        syncEvents.add(event);
    }

    protected LibraryCpgManager manager() {
        return (LibraryCpgManager) LibraryCpgManager.getInstance();
    }

    /** Runs a sync and waits for its SyncEvent. */
    protected SyncEvent sync() {
        int before = syncEvents.size();
        // Counting events before the call means only a SyncEvent posted after it ends the wait;
        // the newest event is returned.
        manager().performSync();
        TestSupport.waitUntil(() -> syncEvents.size() > before);
        return syncEvents.get(syncEvents.size() - 1);
    }

    /** Changes the stand-in's data file. */
    protected void editData(Consumer<JsonObject> change) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // The whole file is read, changed in memory and written back, so the next request sees the
        // change.
        change.accept(data);
        Files.write(dataFile.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
    }
}
