/*
 * Drives the launcher and library screens under Robolectric, using the server, syncEvents and
 * editData inherited from AppTestCase. launch() runs SplashScreenActivity until its sync ends,
 * checks that the splash finished and asked for LibraryActivity, and builds that activity from the
 * intent. The grid tests then read LibraryItemView children and the context menu of a long-pressed
 * cover. Other tests cover a splash destroyed mid-sync, the status and action bars, and the
 * adapter's product-identifier lookup.
 */
package com.brisanor.android.lcmn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.core.app.NotificationCompat;

import com.android.internal.view.menu.MenuBuilder;

import com.brisanor.android.TestSupport;
import com.brisanor.android.lcmn.AppTestCase;
import com.brisanor.android.lcmn.LibraryActivity;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.SplashScreenActivity;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.network.CoverpageNetworkRequest;
import com.brisanor.android.lcmn.ui.adapters.LibraryBaseAdapter;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest extends AppTestCase {

    /** Starts the launcher, waits for its sync and opens the screen it starts. */
    private LibraryActivity launch() {
        // Counting from the size before launch means an earlier sync's event cannot end the wait.
        int before = syncEvents.size();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestSupport.waitUntil(() -> syncEvents.size() > before);
        // Runs what the end of the sync posted to the main thread, where the splash finishes and
        // starts the library.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        // visible() attaches the window so the grid lays out its item views and they can be read
        // as children.
        return Robolectric.buildActivity(LibraryActivity.class, next).setup().visible().get();
    }

    private static GridView grid(LibraryActivity activity) {
        // The grid is the first view the activity places in the content frame.
        return (GridView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launcherOpensLibraryWithSyncedPublications() throws Exception {
        // Drops the third publication so two remain; the grid shows the newer issue first.
        editData(data -> data.getAsJsonArray("publications").remove(2));
        GridView grid = grid(launch());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getChildCount());
        assertEquals("City Monthly 01/2024", ((LibraryItemView) grid.getChildAt(0)).getActionTitleText().getText().toString());
        assertEquals("City Monthly 12/2023", ((LibraryItemView) grid.getChildAt(1)).getActionTitleText().getText().toString());
    }

    @Test
    public void launcherOpensEmptyLibraryWhenServerIsDown() {
        // With the server stopped the sync still ends, and the library opens with an empty
        // adapter.
        server.stop();
        GridView grid = grid(launch());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void splashClosedBeforeSyncEndsOpensNothing() throws Exception {
        int before = syncEvents.size();
        SplashScreenActivity splash;
        // A server that takes the request and never answers holds the sync until it closes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CoverpageNetworkRequest.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            // The splash is destroyed while its sync is still waiting on the silent socket.
            splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().destroy().get();
        }
        TestSupport.waitUntil(() -> syncEvents.size() > before);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the sync ends, the destroyed splash must be off EventBus and must have started
        // nothing.
        assertFalse(EventBus.getDefault().isRegistered(splash));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void statusBarAndActionBar() {
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // Expected status bar colour: the primary colour with its HSV value halved, e.g. a value
        // of 0.8 becomes 0.4 with hue and saturation kept.
        float[] hsv = new float[3];
        Color.colorToHSV(activity.getColor(R.color.colorPrimary), hsv);
        hsv[2] *= 0.5f;
        assertEquals(Color.HSVToColor(hsv), activity.getWindow().getStatusBarColor());
        // Hiding and showing take effect only once the main looper has run, hence the idle before
        // each check.
        activity.hideStatusBarAndActionBar();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getSupportActionBar().isShowing());
        activity.showStatusBarAndActionBar();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    /** Long-presses the cover at that position; returns the context menu that the window built. */
    private static MenuBuilder longPress(LibraryActivity activity, int position) {
        ((LibraryItemView) grid(activity).getChildAt(position)).getCoverHighlightOverlay().performLongClick();
        // The window keeps the context menu it built in its private field mContextMenu; reflection
        // lets the test read and press its items.
        return ReflectionHelpers.getField(activity.getWindow(), "mContextMenu");
    }

    @Test
    public void coverMenuDownloadsWithProgressAndDeletes() {
        LibraryActivity activity = launch();
        shadowOf(Looper.getMainLooper()).idle();
        LibraryItemView item = (LibraryItemView) grid(activity).getChildAt(0);
        Publication publication = (Publication) grid(activity).getAdapter().getItem(0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification under the publication id so the test can see the download remove
        // it.
        notifications.notify(publication.getId().intValue(), new NotificationCompat.Builder(app, "default_channel_id").build());
        // The third child of the item view is its progress bar.
        ProgressBar progress = (ProgressBar) item.getChildAt(2);
        // The item view holds the very downloader object of its publication, so download progress
        // reaches this bar.
        assertSame(publication.getDownloader(), item.getPublicationDownloader());

        MenuBuilder menu = longPress(activity, 0);
        assertEquals("City Monthly 01/2024", menu.getHeaderTitle().toString());
        // An issue not yet downloaded offers a single entry, Download.
        assertEquals(1, menu.size());
        assertEquals("Download", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertNull(shadowOf(notifications).getNotification(publication.getId().intValue()));
        // Waits for the download from the test server; afterwards the bar reads 100 and is hidden.
        TestSupport.waitUntil(() -> publication.getDownloadStateEnum() == PublicationDownloadState.FINISHED);
        assertEquals(100, progress.getProgress());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertTrue(publication.getStorageRootFolder().exists());

        menu = longPress(activity, 0);
        assertEquals(1, menu.size());
        // Once downloaded the single entry is Delete, which resets the state and removes the
        // folder before the call returns.
        assertEquals("Delete", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals(PublicationDownloadState.NONE, publication.getDownloadStateEnum());
        assertFalse(publication.getStorageRootFolder().exists());
    }

    @Test
    public void paidIssueWithoutPurchaseOrSubscriptionHasNoDownload() throws Exception {
        // Removing the first subscription leaves the 12/2023 issue paid, with neither a purchase
        // nor a covering subscription.
        editData(data -> data.getAsJsonArray("subscriptions").remove(0));
        LibraryActivity activity = launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("City Monthly 12/2023", ((Publication) grid(activity).getAdapter().getItem(1)).getName());
        // Such an issue gets an empty context menu.
        assertEquals(0, longPress(activity, 1).size());
    }

    @Test
    public void adapterFindsProductIdentifierIgnoringCase() {
        // Fills the store without going through the screens.
        sync();
        LibraryBaseAdapter adapter = new LibraryBaseAdapter(manager().getEntity(com.brisanor.android.lcmn.stores.PublicationStore.class).getAllPublications());
        // An upper-case query still finds the lower-case product identifier.
        assertEquals("City Monthly 12/2023", adapter.getPublicationByProductIdentifier("COM.BRISANOR.CITYMONTHLY.2023.12").getName());
        assertNull(adapter.getPublicationByProductIdentifier("unknown"));
    }
}
