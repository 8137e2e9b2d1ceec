/*
 * Feeds RemoteMessage objects straight into LibraryMessagingService and checks the notifications
 * posted, whether a sync ran, and where LibraryActivity scrolls when opened from a notification's
 * intent. The service is a field initializer, so JUnit builds it with each test instance, before
 * startApp rebuilds the manager.
 */
package com.brisanor.android.lcmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import com.brisanor.android.TestSupport;
import com.brisanor.android.lcmn.messaging.LibraryMessagingService;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest extends AppTestCase {

    private final LibraryMessagingService service = Robolectric.buildService(LibraryMessagingService.class).create().get();

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * A 300dp-high screen keeps the grid from showing every issue, so scrolling to an issue
     * changes the first visible position.
     */
    @Test
    @Config(qualifiers = "h300dp")
    public void contentAvailableNotifiesEachNewIssueAndOpensLibraryAtIt() {
        // A content-available message triggers a sync that posts a notification for each new
        // issue.
        service.onMessageReceived(new RemoteMessage("content-available", null, null, null));
        TestSupport.waitUntil(() -> !syncEvents.isEmpty());
        PublicationStore store = manager().getEntity(PublicationStore.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each issue's notification id is its database id as an int, and its content intent
        // carries the product-identifier extra.
        Intent older = shadowOf(shadowOf(manager).getNotification(store.getPublicationWithProductIdentifier(
                "com.brisanor.citymonthly.2023.11").getId().intValue()).contentIntent).getSavedIntent();
        Intent newer = shadowOf(shadowOf(manager).getNotification(store.getPublicationWithProductIdentifier(
                "com.brisanor.citymonthly.2023.12").getId().intValue()).contentIntent).getSavedIntent();
        assertEquals("com.brisanor.citymonthly.2023.11", older.getStringExtra("product-identifier"));
        assertEquals("com.brisanor.citymonthly.2023.12", newer.getStringExtra("product-identifier"));

        // A tap on the notification puts the device in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        ActivityController<LibraryActivity> library = Robolectric.buildActivity(LibraryActivity.class, older).setup();
        // The grid is the first child of the content view; idling lets the activity scroll to the
        // issue named in its intent, here position 2.
        GridView grid = (GridView) ((ViewGroup) library.get().findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getFirstVisiblePosition());
        // newIntent hands the second notification's intent to the running activity, which scrolls
        // back so positions 0 and 1 are the visible ones.
        library.newIntent(newer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getFirstVisiblePosition());
        assertEquals(1, grid.getLastVisiblePosition());
    }

    @Test
    public void textMessagesShowNotifications() {
        // A data message's message value becomes the text of a notification under a fixed title
        // that opens LibraryActivity.
        service.onMessageReceived(new RemoteMessage(null, Collections.singletonMap("message", "Hello readers"), null, null));
        Notification data = notifications().get(0);
        assertEquals("Magazine Library", data.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello readers", data.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(LibraryActivity.class.getName(), shadowOf(data.contentIntent).getSavedIntent().getComponent().getClassName());

        // A notification payload's title and body are shown as given.
        service.onMessageReceived(new RemoteMessage(null, null, new RemoteMessage.Notification("Special", "Out now"), null));
        assertTrue(notifications().stream().anyMatch(n -> "Special".equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
                && "Out now".equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())));
    }

    @Test
    public void unknownMessageChangesNothing() {
        // A message with neither data nor notification posts nothing and starts no sync.
        service.onMessageReceived(new RemoteMessage(null, null, null, "unknown"));
        TestSupport.waitUntil(() -> true);
        assertTrue(notifications().isEmpty());
        assertTrue(syncEvents.isEmpty());
    }
}
