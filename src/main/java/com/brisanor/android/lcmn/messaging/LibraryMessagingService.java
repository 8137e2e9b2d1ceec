/*
 * Turns the two kinds of push message that the base messaging service tells apart into app
 * actions. A content-available push makes sure the sync manager exists and then posts an event on
 * the default EventBus. A text push becomes a notification on the default channel that brings the
 * library screen forward when tapped.
 */
package com.brisanor.android.lcmn.messaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.brisanor.android.cmn.managers.AbstractCpgManager;
import com.brisanor.android.cmn.messaging.CpgMessagingService;
import com.brisanor.android.cmn.utils.NotificationSupport;
import com.brisanor.android.lcmn.LibraryActivity;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.events.ContentAvailableGCMEvent;
import com.brisanor.android.lcmn.managers.SyncManager;

import de.greenrobot.event.EventBus;

/**
 * The application's push messages: new content starts a sync; a text message is shown as a
 * notification that opens the library.
 */
public class LibraryMessagingService extends CpgMessagingService {

    @Override
    protected void handleContentAvailableMessage() {
        // The sync manager subscribes to the event when it is made, which a push that starts the
        // application comes before.
        LibraryCpgManager.getInstance().getEntity(SyncManager.class);
        // The event is not sticky, so only subscribers registered at this moment receive it.
        EventBus.getDefault().post(new ContentAvailableGCMEvent(this));
    }

    @Override
    protected void handleReceivedTextMessage(String body, String title) {
        Intent intent = new Intent(this, LibraryActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running library activity and removes the screens
        // above it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Every message uses request code 0 and the same intent, so all these notifications share
        // one pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                NotificationSupport.getDefaultPendingIntentFlagsCompat());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, AbstractCpgManager.DEFAULT_NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(NotificationSupport.getNotificationIcon(this))
                .setColor(NotificationSupport.getHighlightColor(this))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the clock cut down to an int, so each message normally gets a new id
        // and does not replace an earlier notification; auto-cancel removes it once it is tapped.
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
