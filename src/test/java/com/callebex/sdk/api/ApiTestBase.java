/*
 * Test fixture for the API classes. Before each test it seeds a KeycoreServer from DATA, gives it
 * a clock skew, routes the DEV target to it through the keycore.url.DEV property and builds the
 * KeycoreApi under test. After each test it stops the server and clears the property. Result turns
 * an asynchronous ApiCallback into a blocking check by idling Robolectric's main looper, and login
 * opens a session with the seeded account.
 */
package com.callebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callebex.sdk.api.model.request.OtaKeyRequestBody;
import com.callebex.sdk.api.model.request.OtaSessionRequestBody;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.stub.keycore.KeycoreServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * A KeycoreApi on the DEV target, pointed at a fresh Keycore stand-in whose clock runs a minute
 * ahead.
 */
abstract class ApiTestBase {
    /**
     * Seed data: one account, whose keys session() and login use, and two vehicles. Key 10 is
     * enabled on vehicle 1 and key 11 is disabled on vehicle 2.
     */
    static final String DATA = "{\"accounts\":[{\"apiKey\":\"ak\",\"secretKey\":\"sk\",\"deviceToken\":\"dt\"}],"
            + "\"vehicles\":[{\"id\":1,\"extId\":\"car-1\",\"brand\":\"B\",\"model\":\"M\",\"plate\":\"P-1\",\"vin\":\"V1\","
            + "\"bluetoothName\":\"CAR1\",\"bluetoothMacAddress\":\"AA:BB:CC:DD:EE:01\",\"batteryVoltage\":12.6,\"mileage\":1234.5},"
            + "{\"id\":2,\"extId\":\"car-2\",\"brand\":\"B\",\"model\":\"M\",\"plate\":\"P-2\",\"vin\":\"V2\","
            + "\"bluetoothName\":\"CAR2\",\"bluetoothMacAddress\":\"AA:BB:CC:DD:EE:02\",\"batteryVoltage\":12.1,\"mileage\":99.0}],"
            + "\"keys\":[{\"id\":10,\"extId\":\"key-10\",\"vehicleId\":1,\"enabled\":true},"
            + "{\"id\":11,\"extId\":\"key-11\",\"vehicleId\":2,\"enabled\":false}]}";

    KeycoreServer server;
    KeycoreApi api;

    @Before
    public void startServer() {
        // Each test gets a fresh server, so state changed by one test never reaches the next.
        server = KeycoreServer.start(DATA);
        // A server clock apart from the device's keeps the synchronized offset away from 0.
        server.setClockSkew(60_000);
        // Set before KeycoreApi is built, so every base-URL lookup by the API already sees the
        // server's address.
        System.setProperty("keycore.url.DEV", server.baseUrl());
        // The Robolectric application serves as the Android context.
        api = new KeycoreApi(RuntimeEnvironment.getApplication(), Url.DEV);
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared after the stop so a later test falls back to the built-in DEV URL instead of a
        // closed server.
        System.clearProperty("keycore.url.DEV");
    }

    static OtaKeyRequestBody keyRequest(String json) {
        // Tests write request bodies as JSON and parse them with the API's own Gson, so field
        // names follow that instance's rules.
        return BaseApi.GSON.fromJson(json, OtaKeyRequestBody.class);
    }

    static OtaSessionRequestBody session(String deviceToken) {
        // Only the device token varies; the API and secret keys are fixed to the seeded account's.
        return BaseApi.GSON.fromJson("{\"apiKey\":\"ak\",\"secretKey\":\"sk\",\"deviceToken\":\"" + deviceToken + "\"}",
                OtaSessionRequestBody.class);
    }

    void login() {
        Result<Void> result = new Result<>();
        api.authenticate(session("dt"), result);
        // Fails the test if no callback arrives within 10 seconds or if any ApiCode was recorded.
        result.await().assertSuccess();
    }

    /** Records the outcome; await() idles the main looper until it arrives. */
    static final class Result<T> implements ApiCallback<T> {
        /**
         * volatile so the polling loop sees a write made on another thread. The other fields are
         * written before done, so they are visible once done reads true.
         */
        volatile boolean done;
        T value;
        HttpStatus http;
        ApiCode code;

        @Override
        public void onSuccess(T value) {
            this.value = value;
            done = true;
        }

        @Override
        public void onFailure(HttpStatus http, ApiCode code) {
            this.http = http;
            this.code = code;
            done = true;
        }

        Result<T> await() {
            // The deadline is 10,000 ms. Each pass runs the queued main-looper tasks, where
            // callbacks may be posted, then sleeps 5 ms before checking again.
            long end = System.currentTimeMillis() + 10_000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // An interrupt fails the test rather than being swallowed.
                    throw new AssertionError(e);
                }
            }
            assertTrue("no callback", done);
            return this;
        }

        T assertSuccess() {
            // Success means no ApiCode was recorded; otherwise the message shows the status and
            // code received.
            assertNull("failed with " + http + " " + code, code);
            return value;
        }

        void assertFailure(HttpStatus http, ApiCode code) {
            // Both values must match; for example, assertFailure(HTTP_UNAUTHORIZED,
            // ERROR_NOT_AUTHENTICATED) fails on a 400 with the same code.
            assertEquals(http, this.http);
            assertEquals(code, this.code);
        }
    }
}
