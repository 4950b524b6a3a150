package com.callebex.sdk.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.callebex.sdk.CalleBexApplication;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.dao.KeyStore;
import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.stub.keycore.KeycoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * CalleBexApplication bound to a real CalleBexService, the DEV target on a Keycore stand-in with
 * vehicles 1 and 2: key 10 (enabled) and key 12 (disabled) on vehicle 1, key 11 (enabled) on 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CalleBexApplication.class)
public abstract class ServiceTestBase {
    /**
     * ACCOUNT opens the JSON object and VEHICLES continues it; a caller appends a "keys" array and
     * the closing brace, as DATA does.
     */
    static final String ACCOUNT = "{\"accounts\":[{\"apiKey\":\"ak\",\"secretKey\":\"sk\",\"deviceToken\":\"dt\"}],";
    static final String VEHICLES = "\"vehicles\":["
            + "{\"id\":1,\"extId\":\"car-1\",\"bluetoothName\":\"CAR1\",\"bluetoothMacAddress\":\"AA:BB:CC:DD:EE:01\"},"
            + "{\"id\":2,\"extId\":\"car-2\",\"bluetoothName\":\"CAR2\",\"bluetoothMacAddress\":\"AA:BB:CC:DD:EE:02\"}],";
    static final String DATA = ACCOUNT + VEHICLES + "\"keys\":[{\"id\":10,\"extId\":\"key-10\",\"vehicleId\":1,\"enabled\":true},"
            + "{\"id\":11,\"vehicleId\":2,\"enabled\":true},{\"id\":12,\"vehicleId\":1,\"enabled\":false}]}";

    final List<KeycoreServer> servers = new ArrayList<>();
    KeycoreServer server;
    CalleBexApplication app;
    CalleBexService service;
    /** What the callbacks under test received, in order. */
    final List<Object> got = new ArrayList<>();

    @Before
    public void bindService() {
        server = start(Url.DEV, DATA);
        app = (CalleBexApplication) RuntimeEnvironment.getApplication();
        // Robolectric hands a bind the binder it holds at bindService time: give it the service's
        // binder and drop the application's first connection, which binds again.
        ComponentName name = new ComponentName(app, CalleBexService.class);
        CalleBexService bound = Robolectric.setupService(CalleBexService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, bound.onBind(new Intent(app, CalleBexService.class)));
        // The list is copied because each disconnect makes the application bind again while the
        // loop runs.
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections()))
            connection.onServiceDisconnected(name);
        // The core arrives through a callback, so await idles the looper until the field is set.
        app.getCore(s -> service = s);
        await(() -> service != null);
    }

    @After
    public void stopServers() {
        for (KeycoreServer s : servers)
            s.stop();
        System.clearProperty("keycore.url.DEV");
        System.clearProperty("keycore.url.PROD");
    }

    KeycoreServer start(Url url, String data) {
        KeycoreServer s = KeycoreServer.start(data);
        servers.add(s);
        // The property name is built from the enum's name, for example keycore.url.DEV.
        System.setProperty("keycore.url." + url.name(), s.baseUrl());
        return s;
    }

    /** Opens a session on the target and waits for it. */
    void login(Url url) {
        // Clearing got here lets awaitGot(1) see only the login outcome; the second clear leaves
        // callers counting from zero.
        got.clear();
        service.configureEnvironment(url);
        // "ak", "sk" and "dt" match the account in ACCOUNT.
        service.debugSetAccessDevice("ak", "sk");
        service.openSession(new com.callebex.sdk.service.object.request.OtaSessionRequest.AccessDeviceBuilder("dt").create(),
                new AuthenticateCallback() {
                    public void onAuthenticated() {
                        got.add("authenticated");
                    }

                    public void onApiError(HttpStatus httpStatus, ApiCode apiCode) {
                        // A failure also adds one entry, so login returns either way and does not
                        // itself check that the session opened.
                        got.add(apiCode);
                    }
                });
        awaitGot(1);
        got.clear();
    }

    /** Logs in and stores the account's keys. */
    void loginWithKeys() {
        login(Url.DEV);
        service.getKeys(null);
        // getKeys gets no callback here, so the test waits until key 12 is in the local store.
        await(() -> KeyStore.findKey(12L, null) != null);
    }

    /** Idles the main looper until the condition holds; 10 s at most. */
    public static void await(Callable<Boolean> condition) {
        // The loop stops as soon as the condition holds, or after 10 000 ms.
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (!condition.call() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            // The condition is checked once more after the loop, so a timeout fails with "timed
            // out"; exceptions from the condition are rethrown as AssertionError.
            assertTrue("timed out", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * count is 1-based: awaitGot(2) waits for two entries and returns got.get(1).
     */
    Object awaitGot(int count) {
        await(() -> got.size() >= count);
        return got.get(count - 1);
    }

    /** Runs on the service's executor, after what was queued there before. */
    <T> T onExecutor(Callable<T> work) {
        try {
            // get() blocks until this work has run; its failure or interruption becomes an
            // AssertionError.
            return service.executor.submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static VehicleSynthesis newSynthesis(Key key, float mileage) {
        VehicleSynthesis synthesis = new VehicleSynthesis();
        synthesis.setOtaKey(key);
        synthesis.setVehicle(key.getVehicle());
        // NEW is the state that syncVehicleData sends.
        synthesis.setSyncState(SyncState.NEW);
        synthesis.setSynthesis("0a0b");
        synthesis.setMileage(mileage);
        synthesis.setDate(new Date());
        synthesis.save();
        return synthesis;
    }
}
