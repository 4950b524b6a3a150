/*
 * Shared setup for the Bluetooth tests. Before each test it starts a KeycoreServer from DATA,
 * points the DEV environment at it through a system property, turns the Robolectric Bluetooth
 * adapter on and starts a VehicleStandIn for vehicle 1. After each test it stops the server and
 * clears the property. Callbacks append to got, and tests wait either with awaitGot or by moving
 * the looper clock with elapse.
 */
package com.callebex.sdk.callback;

import static com.callebex.sdk.service.ServiceTestBase.await;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.callebex.sdk.service.ble.callback.BleErrorCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.stub.keycore.KeycoreServer;
import com.callebex.stub.vehicle.VehicleStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Keycore stand-in with vehicle 1 (key 10, enabled) and the vehicle stand-in of vehicle 1,
 * Bluetooth on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BleTestBase {
    /**
     * Holds one account, vehicle 1 with its Bluetooth name and address, 12.6 V and mileage 1234.5,
     * and key 10 enabled on it. The BLE tests assert these exact values.
     */
    static final String DATA = "{\"accounts\":[{\"apiKey\":\"ak\",\"secretKey\":\"sk\",\"deviceToken\":\"dt\"}],"
            + "\"vehicles\":[{\"id\":1,\"extId\":\"car-1\",\"bluetoothName\":\"CAR1\",\"bluetoothMacAddress\":"
            + "\"AA:BB:CC:DD:EE:01\",\"batteryVoltage\":12.6,\"mileage\":1234.5}],"
            + "\"keys\":[{\"id\":10,\"extId\":\"key-10\",\"vehicleId\":1,\"enabled\":true}]}";

    final Context context = RuntimeEnvironment.getApplication();
    KeycoreServer keycore;
    VehicleStandIn vehicle;
    /** What the callbacks under test received, in order. */
    final List<Object> got = new CopyOnWriteArrayList<>();

    @Before
    public void startStandIns() {
        keycore = KeycoreServer.start(DATA);
        // Set before the tests configure Url.DEV, so the service sends its API calls to this
        // server.
        System.setProperty("keycore.url.DEV", keycore.baseUrl());
        bluetooth(true);
        // Tests that need a low battery replace this object with VehicleStandIn.start(context,
        // keycore, 1, 11.5f).
        vehicle = VehicleStandIn.start(context, keycore, 1);
    }

    @After
    public void stopStandIns() {
        keycore.stop();
        System.clearProperty("keycore.url.DEV");
    }

    void bluetooth(boolean on) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(on);
    }

    /** Waits for the count-th thing the callbacks received and returns it. */
    Object awaitGot(int count) {
        // CopyOnWriteArrayList lets callbacks on other threads append while this polls. count
        // starts at 1, so awaitGot(1) returns element 0.
        await(() -> got.size() >= count);
        return got.get(count - 1);
    }

    /** Lets the main looper's clock run on, as for a time-out. */
    static void elapse(long millis) {
        // idleFor runs every main-looper task that falls due within the span. Split calls such as
        // 5999 then 1 reach the time-out on the second call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Records onBleError as the error itself. */
    abstract class Errors implements BleErrorCallback {
        public void onBleError(BleError error) {
            got.add(error);
        }
    }
}
