/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here): a push message as the
 * deliverer builds it, with its collapse key, data, notification payload and type.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Built directly from its parts, null data becoming an empty map; Firebase builds a RemoteMessage
 * from a Bundle or its Builder instead.
 */
public class RemoteMessage {

    private final String collapseKey;
    private final Map<String, String> data;
    private final Notification notification;
    private final String messageType;

    public RemoteMessage(String collapseKey, Map<String, String> data, Notification notification, String messageType) {
        this.collapseKey = collapseKey;
        this.data = data != null ? data : new HashMap<>();
        this.notification = notification;
        this.messageType = messageType;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public String getMessageType() {
        return messageType;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
