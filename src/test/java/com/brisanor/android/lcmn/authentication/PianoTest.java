/*
 * Covers two Piano ID pieces. PianoTokenStorage keeps one token for the application and gives it
 * back with its email and expiry. The response serializer of PianoIdUserAccessListNetworkRequest
 * turns an access-list JSON reply into AccessDTO objects.
 */
package com.brisanor.android.lcmn.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brisanor.android.lcmn.managers.authentication.PianoTokenStorage;
import com.brisanor.android.lcmn.network.PianoIdUserAccessListNetworkRequest;

import io.piano.android.id.models.PianoIdToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PianoTest {

    @Test
    public void tokenStorageSavesReadsAndClears() {
        PianoTokenStorage storage = PianoTokenStorage.getInstance(RuntimeEnvironment.getApplication());
        // Expiry is passed as seconds since the epoch, one hour from now, so the millisecond clock
        // is divided by 1000.
        long future = System.currentTimeMillis() / 1000 + 3600;
        storage.saveToken(PianoTokenStorage.PianoToken.fromPianoIdToken(
                new PianoIdToken("access", "refresh", future, Collections.singletonMap("email", "reader@example.org"))));
        PianoTokenStorage.PianoToken stored = storage.getToken();
        assertEquals("access", stored.getAccessToken());
        assertEquals("refresh", stored.getRefreshToken());
        assertEquals("reader@example.org", stored.getEmail());
        assertFalse(stored.isTokenExpired());

        // Saving null removes the stored token, with the same outcome as clearToken further down.
        storage.saveToken(null);
        assertNull(storage.getToken());

        // future - 7200 lies an hour in the past, so this token counts as expired; its info map
        // has no "email", and getEmail then gives an empty string rather than null.
        storage.saveToken(PianoTokenStorage.PianoToken.fromPianoIdToken(
                new PianoIdToken("a", "r", future - 7200, Collections.emptyMap())));
        assertEquals("", storage.getToken().getEmail());
        assertTrue(storage.getToken().isTokenExpired());
        storage.clearToken();
        assertNull(storage.getToken());
    }

    @Test
    public void accessListSerializerReadsAccesses() throws Exception {
        PianoIdUserAccessListNetworkRequest request = new PianoIdUserAccessListNetworkRequest("token", "aid");
        // start_date and expire_date arrive in seconds; the asserts below expect them as Date
        // milliseconds, e.g. 1700000000 becomes 1700000000000.
        request.getResponseSerializer().processResponse("{\"code\":0,\"accesses\":[{\"granted\":true,\"access_id\":\"A1\","
                + "\"start_date\":1700000000,\"expire_date\":1800000000,\"resource\":{\"rid\":\"R1\",\"name\":\"Premium\"}}]}");
        @SuppressWarnings("unchecked")
        List<PianoIdUserAccessListNetworkRequest.AccessDTO> accesses =
                (List<PianoIdUserAccessListNetworkRequest.AccessDTO>) request.getResponseSerializer().getSerializedResponse();
        PianoIdUserAccessListNetworkRequest.AccessDTO access = accesses.get(0);
        assertTrue(access.granted);
        assertEquals("A1", access.accessId);
        assertEquals("R1", access.resource.rid);
        assertEquals(1700000000000L, access.getStartDate().getTime());
        assertEquals(1800000000000L, access.getExpireDate().getTime());

        PianoIdUserAccessListNetworkRequest.PianoAccessListSerializer empty = new PianoIdUserAccessListNetworkRequest.PianoAccessListSerializer();
        // A reply with no "accesses" array leaves the serialized response null rather than an
        // empty list.
        empty.processResponse("{\"code\":0}");
        assertNull(empty.getSerializedResponse());
    }
}
