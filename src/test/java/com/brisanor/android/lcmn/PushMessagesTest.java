package com.brisanor.android.lcmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.brisanor.android.TestSupport;
import com.brisanor.android.lcmn.messaging.LibraryMessagingService;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest extends AppTestCase {

    private final LibraryMessagingService service = Robolectric.buildService(LibraryMessagingService.class).create().get();

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void contentAvailableRunsSync() {
        service.onMessageReceived(new RemoteMessage("content-available", null, null, null));
        TestSupport.waitUntil(() -> !syncEvents.isEmpty());
        assertNotNull(manager().getEntity(PublicationStore.class).getPublicationWithProductIdentifier("com.brisanor.citymonthly.2024.01"));
    }

    @Test
    public void textMessagesShowNotifications() {
        service.onMessageReceived(new RemoteMessage(null, Collections.singletonMap("message", "Hello readers"), null, null));
        Notification data = notifications().get(0);
        assertEquals("Magazine Library", data.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello readers", data.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(LibraryActivity.class.getName(), shadowOf(data.contentIntent).getSavedIntent().getComponent().getClassName());

        service.onMessageReceived(new RemoteMessage(null, null, new RemoteMessage.Notification("Special", "Out now"), null));
        assertTrue(notifications().stream().anyMatch(n -> "Special".equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
                && "Out now".equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())));
    }

    @Test
    public void unknownMessageChangesNothing() {
        service.onMessageReceived(new RemoteMessage(null, null, null, "unknown"));
        TestSupport.waitUntil(() -> true);
        assertTrue(notifications().isEmpty());
        assertTrue(syncEvents.isEmpty());
    }
}
