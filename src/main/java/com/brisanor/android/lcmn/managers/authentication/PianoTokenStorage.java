/*
 * Persists one Piano sign-in token as JSON in a private SharedPreferences file and reads it back.
 * A lazily created singleton holds the preferences and one Gson instance. saveToken serialises the
 * nested PianoToken, getToken deserialises it, and saving null clears the store instead.
 * PianoToken is an immutable value with access and refresh tokens, an email and an absolute expiry
 * in seconds. It can be built from a Piano ID SDK token.
 */
package com.brisanor.android.lcmn.managers.authentication;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import io.piano.android.id.models.PianoIdToken;

public class PianoTokenStorage {

    private static final String PREFS_NAME = "piano_auth";
    private static final String KEY_TOKEN = "piano_token";
    private static final String KEY_EMAIL = "email";

    /**
     * Created on the first getInstance call and guarded by that method's class-level lock.
     */
    private static PianoTokenStorage instance;

    private final SharedPreferences prefs;
    private final Gson gson;

    private PianoTokenStorage(Context context) {
        // Uses the application context so the singleton does not keep a reference to a caller's
        // Activity.
        prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized PianoTokenStorage getInstance(Context context) {
        if (instance == null) {
            instance = new PianoTokenStorage(context);
        }
        return instance;
    }

    public void saveToken(PianoToken token) {
        // A null token acts as a sign-out and wipes stored data rather than writing a null entry.
        if (token == null) {
            clearToken();
            return;
        }
        String json = gson.toJson(token);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getToken sees the new value.
        prefs.edit().putString(KEY_TOKEN, json).apply();
    }

    public PianoToken getToken() {
        String json = prefs.getString(KEY_TOKEN, null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, PianoToken.class);
    }

    public void clearToken() {
        // Removes every key in the piano_auth file, not only the token entry.
        prefs.edit().clear().apply();
    }

    public static class PianoToken {

        private final String accessToken;
        private final String refreshToken;
        private final String email;
        // Expiration moment as a Unix timestamp in seconds
        private final long expiresIn;

        public PianoToken(
                String accessToken,
                String refreshToken,
                String email,
                long expiresIn
        ) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.email = email;
            this.expiresIn = expiresIn;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public long getExpiresIn() {
            return expiresIn;
        }

        public String getEmail() {
            return email;
        }

        public boolean isTokenExpired() {
            // Example: with expiresIn 1700000000 and now 1700000001 the token is expired; equal
            // values still count as valid.
            long nowInSeconds = System.currentTimeMillis() / 1000;
            return nowInSeconds > getExpiresIn();
        }

        public static PianoToken fromPianoIdToken(PianoIdToken token) {
            if (token == null) return null;
            // A missing email in the token's info map becomes an empty string, never null.
            Object emailObj = token.info.get(KEY_EMAIL);
            String email = (emailObj != null) ? emailObj.toString() : "";
            return new PianoToken(
                    token.accessToken,
                    token.refreshToken,
                    email,
                    token.expiresInTimestamp
            );
        }
    }
}
