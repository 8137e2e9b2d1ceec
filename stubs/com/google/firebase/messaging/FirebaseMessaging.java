/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not served here): getToken() gives
 * a real play-services Task with this installation's push token, made once and kept in the
 * application's preferences. The application is found the way the platform knows its current
 * one (ActivityThread), as the real library finds it through its start-up provider.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final String PREFERENCES_NAME = "firebase_messaging";
    private static final String KEY_TOKEN = "token";

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        Context applicationContext;
        try {
            applicationContext = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return Tasks.forException(e);
        }
        if (applicationContext == null) {
            return Tasks.forException(new IllegalStateException("No application is running"));
        }
        SharedPreferences preferences = applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            // This token is made on the device, never by FCM, and is kept until app data is
            // cleared; nothing calls onNewToken.
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return Tasks.forResult(token);
    }
}
