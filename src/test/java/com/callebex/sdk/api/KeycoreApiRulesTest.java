/*
 * Checks the cross-cutting rules of KeycoreApi through server.requests(), the ordered list of
 * endpoints the server received. The server time must be fetched before the first call. A
 * time-delay failure gets one resync and one replay, except for generateToken. Other failures pass
 * straight through, and with no network nothing is sent.
 */
package com.callebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Time synchronization, replay on a time-delay failure and the no-network path.
 */
@RunWith(RobolectricTestRunner.class)
public class KeycoreApiRulesTest extends ApiTestBase {

    @Test
    public void firstCallFetchesTheServerTimeFirst() {
        // The server clock runs 120 s ahead. Login must call authenticate/time before
        // accessDevice, and timeOffset must land within 5 s of that skew.
        server.setClockSkew(120_000);
        login();
        assertEquals(List.of("authenticate/time", "authenticate/accessDevice"), server.requests());
        assertTrue(Math.abs(api.timeOffset - 120_000) < 5_000);
    }

    @Test
    public void timeDelayFailureIsReplayedOnceAfterResynchronizing() {
        login();
        // A one-hour offset makes the server reject keys for time delay. After the two login
        // requests, the client must fetch the time again and resend keys exactly once.
        api.timeOffset = 3_600_000;
        Result<List<OtaKey>> result = new Result<>();
        api.getKeys(result);
        assertEquals(2, result.await().assertSuccess().size());
        List<String> requests = server.requests();
        assertEquals(List.of("keys", "authenticate/time", "keys"), requests.subList(2, requests.size()));
    }

    @Test
    public void otherFailuresReachOnFailureWithoutReplay() {
        login();
        Result<OtaKey> result = new Result<>();
        api.getKey(keyRequest("{\"id\":99}"), result);
        result.await().assertFailure(HttpStatus.HTTP_NOT_FOUND, ApiCode.ERROR_SDK_OBJECT_NOT_FOUND);
        // Three requests means the two of login plus one getKey, so the not-found error was not
        // replayed.
        assertEquals(3, server.requests().size());
    }

    @Test
    public void generateTokenNeverRetries() {
        login();
        // generateToken is not replayed, so its time-delay failure reaches the callback and the
        // request list ends with the single generateToken.
        api.timeOffset = -3_600_000;
        Result<OtaKey> result = new Result<>();
        api.generateToken(keyRequest("{\"id\":10}"), result);
        result.await().assertFailure(HttpStatus.HTTP_UNAUTHORIZED, ApiCode.ERROR_INVALID_AUTH_TIME_DELAY);
        assertEquals(List.of("authenticate/time", "authenticate/accessDevice", "key/generateToken"), server.requests());
    }

    @Test
    public void noNetworkFailsWithoutSending() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, createKey must fail with HTTP_NO_NETWORK before any request, not
        // even the time fetch.
        shadowOf(cm).setActiveNetworkInfo(null);
        Result<OtaKey> result = new Result<>();
        api.createKey(keyRequest("{\"vehicleId\":1}"), result);
        result.await().assertFailure(HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR);
        assertTrue(server.requests().isEmpty());
    }
}
