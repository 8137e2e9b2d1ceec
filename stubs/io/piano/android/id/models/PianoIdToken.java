/*
 * Stand-in for the Piano ID SDK's token model (io.piano.android.id.models.PianoIdToken), a
 * sign-in service that is not served here: only the fields that PianoTokenStorage reads.
 */
package io.piano.android.id.models;

import java.util.Map;

public class PianoIdToken {
    public final String accessToken;
    public final String refreshToken;
    /** Expiry as a Unix timestamp in seconds. */
    public final long expiresInTimestamp;
    /** The token's claims, e.g. "email". */
    public final Map<String, Object> info;

    public PianoIdToken(String accessToken, String refreshToken, long expiresInTimestamp, Map<String, Object> info) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresInTimestamp = expiresInTimestamp;
        this.info = info;
    }
}
