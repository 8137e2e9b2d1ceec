/*
 * Sends each incoming push message to one subclass hook. A message with the "content-available"
 * collapse key triggers the content hook. A "message" data entry becomes a text message titled
 * with the app label. Otherwise a notification payload supplies body and title. Subclasses
 * implement both hooks.
 */
package com.brisanor.android.cmn.messaging;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public abstract class CpgMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Checks run in this order, so a message carrying both a "message" data entry and a
        // notification payload is handled through the data entry only.
        if (message.getCollapseKey() != null && message.getCollapseKey().equals("content-available")) {
            handleContentAvailableMessage();
        } else if (message.getData().containsKey("message")) {
            handleReceivedTextMessage(message.getData().get("message"), getApplicationName(getBaseContext()));
        } else if (message.getNotification() != null) {
            RemoteMessage.Notification notification = message.getNotification();
            handleReceivedTextMessage(notification.getBody(), notification.getTitle());
        } else {
            System.out.println("Unknown message type: " + message.getMessageType());
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String token) {
        System.out.println("Refreshed token: " + token);
    }

    /**
     * Uses the label string resource when one is set (labelRes non-zero); with labelRes 0 it falls
     * back to the plain, non-localized label text.
     */
    protected String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Receives the message body first and the title second.
     */
    protected abstract void handleReceivedTextMessage(String body, String title);

    protected abstract void handleContentAvailableMessage();
}
