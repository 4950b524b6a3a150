/*
 * Drives each KeycoreApi job through the api from ApiTestBase against the server and checks two
 * things: the typed result and the state the server stored. Each test logs in first, and call()
 * sends a JSON key request to the matching job and blocks on the Result. The tests then read
 * server.key, validTokens, receivedLogs and receivedSyntheses. This shows that the server really
 * stored or revoked data, which parsing the response alone would not prove.
 */
package com.callebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.api.model.data.Vehicle;
import com.callebex.sdk.api.model.request.ActionsRequest;
import com.callebex.sdk.api.model.request.PageRequest;
import com.callebex.sdk.api.model.request.SynthesesRequest;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Each KeycoreApi job against the Keycore stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KeycoreApiJobsTest extends ApiTestBase {

    /**
     * Maps a short name to one of the key jobs, and any other name, such as "get", falls through
     * to getKey. keyRequest from the base class turns the JSON into the request. The result is
     * unwrapped with assertSuccess, so every caller expects the job to succeed.
     */
    private OtaKey call(String method, String json) {
        Result<OtaKey> result = new Result<>();
        switch (method) {
            case "create": api.createKey(keyRequest(json), result); break;
            case "update": api.updateKey(keyRequest(json), result); break;
            case "enable": api.enableKey(keyRequest(json), result); break;
            case "end": api.endKey(keyRequest(json), result); break;
            case "token": api.generateToken(keyRequest(json), result); break;
            default: api.getKey(keyRequest(json), result);
        }
        return result.await().assertSuccess();
    }

    @Test
    public void authenticateStoresTheTokenOrFailsWithTheServerCode() {
        // A session built from "other" must fail with HTTP 401 and the invalid-device-token code.
        // It must also leave the session unauthenticated, so that the later login is what sets the
        // flag.
        Result<Void> wrong = new Result<>();
        api.authenticate(session("other"), wrong);
        wrong.await().assertFailure(HttpStatus.HTTP_UNAUTHORIZED, ApiCode.ERROR_INVALID_DEVICE_TOKEN);
        assertFalse(api.getSession().isAuthenticated());

        login();
        assertTrue(api.getSession().isAuthenticated());
        // The token is checked only by its length, 48 characters, so the test does not depend on
        // its value.
        assertEquals(48, api.getSession().getToken().length());
    }

    @Test
    public void getKeysListsTheKeysWithVehicleAndTokens() {
        login();
        Result<List<OtaKey>> result = new Result<>();
        api.getKeys(result);
        List<OtaKey> keys = result.await().assertSuccess();
        assertEquals(2, keys.size());
        assertEquals("car-1", keys.get(0).getVehicle().getExtId());
        // validTokens takes the vehicle id here, because key 10 belongs to car-1, vehicle 1. The
        // first part of the server's first token pair must be the token part 1 the client
        // received.
        assertEquals(server.validTokens(1).get(0)[0], keys.get(0).getVirtualKey().getTokenPart1());
    }

    @Test
    public void getKeyFindsByIdAndByExtId() {
        login();
        // Lookup must work both by numeric id (11) and by extId ("key-10"), and each must return
        // the other identifier of the same key.
        assertEquals("key-11", call("get", "{\"id\":11}").getExtId());
        assertEquals(Long.valueOf(10), call("get", "{\"extId\":\"key-10\"}").getOtaId());
    }

    @Test
    public void createKeyStoresAnEnabledKey() {
        login();
        // Creating on vehicle 2 with enableNow must return id 12, the next one after the keys 10
        // and 11. The end date must come back unchanged to the millisecond, with vehicle 2's
        // Bluetooth name and with token part 2 equal to the one the server now holds for vehicle
        // 2.
        OtaKey key = call("create", "{\"vehicleId\":2,\"extId\":\"new\",\"enableNow\":true,\"endDate\":1900000000000}");
        assertEquals(Long.valueOf(12), key.getOtaId());
        assertEquals(1900000000000L, key.getEndDate().getMillis());
        assertEquals("CAR2", key.getVirtualKey().getBluetoothName());
        assertEquals(key.getVirtualKey().getTokenPart2(), server.validTokens(2).get(0)[1]);
    }

    @Test
    public void updateKeyChangesTheStoredDates() {
        login();
        OtaKey key = call("update", "{\"id\":10,\"endDate\":1800000000000}");
        assertEquals(1800000000000L, key.getEndDate().getMillis());
        // The new end date is also read from the server's stored key, so a change that exists only
        // on the client would not pass.
        assertEquals(1800000000000L, server.key(10).get("endDate").getAsLong());
    }

    @Test
    public void enableKeyIssuesTokens() {
        login();
        OtaKey key = call("enable", "{\"extId\":\"key-11\"}");
        // Enabling key 11 must issue a 32-character first token part, and that part must equal the
        // server's first token pair for vehicle 2.
        assertEquals(32, key.getVirtualKey().getTokenPart1().length());
        assertEquals(key.getVirtualKey().getTokenPart1(), server.validTokens(2).get(0)[0]);
    }

    @Test
    public void endKeyEndsTheKeyAndHandsOverItsSyntheses() {
        login();
        call("end", "{\"id\":10,\"syntheses\":[{\"rawSynthesis\":\"0a0b\"}]}");
        assertTrue(server.key(10).get("ended").getAsBoolean());
        // Ending key 10 must mark it ended and leave vehicle 1 with no valid tokens. It must also
        // pass the request's synthesis on to the server.
        assertTrue(server.validTokens(1).isEmpty());
        assertEquals("0a0b", server.receivedSyntheses().get(0).get("rawSynthesis").getAsString());
    }

    @Test
    public void generateTokenReplacesTheTokens() {
        login();
        // The old token is read before the call, so the test can show that the replacement differs
        // and is the one the server now holds.
        String old = server.validTokens(1).get(0)[0];
        OtaKey key = call("token", "{\"id\":10}");
        assertNotEquals(old, key.getVirtualKey().getTokenPart1());
        assertEquals(key.getVirtualKey().getTokenPart1(), server.validTokens(1).get(0)[0]);
    }

    @Test
    public void getVehiclesReturnsThePageAndItsFreeVehicles() {
        login();
        // A request for page 1 with size 1 must yield exactly one vehicle, with VIN "V2".
        // pair.second must list vehicle id 2.
        PageRequest page = new PageRequest();
        page.setPage(1);
        page.setSize(1);
        Result<Pair<List<Vehicle>, List<Long>>> result = new Result<>();
        api.getVehicles(page, result);
        Pair<List<Vehicle>, List<Long>> pair = result.await().assertSuccess();
        assertEquals(1, pair.first.size());
        assertEquals("V2", pair.first.get(0).getVin());
        assertEquals(List.of(2L), pair.second);
    }

    @Test
    public void logAndSendSynthesis2DeliverTheirRecords() {
        login();
        Result<Void> logged = new Result<>();
        // Both requests are parsed from JSON with BaseApi.GSON. The server must then hold the
        // logged method name and the synthesis tagged with the request's id as keyId.
        api.log(BaseApi.GSON.fromJson("{\"actions\":[{\"method\":\"lock\",\"success\":true}]}", ActionsRequest.class), logged);
        logged.await().assertSuccess();
        Result<Void> sent = new Result<>();
        api.sendSynthesis(BaseApi.GSON.fromJson("{\"id\":10,\"syntheses\":[{\"rawSynthesis\":\"ff\"}]}", SynthesesRequest.class), sent);
        sent.await().assertSuccess();
        assertEquals("lock", server.receivedLogs().get(0).get("method").getAsString());
        assertEquals(10, server.receivedSyntheses().get(0).get("keyId").getAsLong());
    }

    @Test
    public void fetchRtcTimeAnswersServerTimeAndModuleRandom() {
        login();
        Result<String> result = new Result<>();
        api.fetchRtcTime(1L, "c0ffee", result);
        String rtc = result.await().assertSuccess();
        assertTrue(rtc.endsWith("c0ffee"));
        // The answer is 16 hex digits of time followed by the module random sent in. The time must
        // lie within 5 seconds of the local clock plus api.timeOffset.
        assertTrue(Math.abs(Long.parseLong(rtc.substring(0, 16), 16) - System.currentTimeMillis() - api.timeOffset) < 5_000);
    }
}
