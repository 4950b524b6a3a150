/*
 * Runs CalleBexService's Bluetooth jobs end to end, using a service started by Robolectric plus
 * the server and VehicleStandIn from BleTestBase. activeKey opens a session, fetches the keys and
 * switches to key 10, and connect opens the link. Both helpers wait on got and then clear it, so
 * each test's index checks count from the action under test. The inner callback classes turn each
 * event into a string or value in got, and the tests read these in order with awaitGot.
 */
package com.callebex.sdk.callback;

import static com.callebex.sdk.service.ServiceTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.activeandroid.query.Select;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.CalleBexService;
import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.ble.callback.*;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.request.OtaSessionRequest;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaVehicleData;
import com.callebex.stub.vehicle.VehicleStandIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.List;

/** Each job of the service's Ble methods, against the vehicle stand-in, with key 10 active. */
public class BleJobsTest extends BleTestBase {
    CalleBexService service;

    @Before
    public void startService() {
        // A fresh service is set up before every test, so no active key or connection carries over
        // between tests.
        service = Robolectric.setupService(CalleBexService.class);
    }

    /** Logs in on the Keycore stand-in and makes key 10 the active key. */
    void activeKey() {
        // Url.DEV resolves to the server through the keycore.url.DEV property set in BleTestBase.
        // The keys and the device token match the account in DATA.
        service.configureEnvironment(Url.DEV);
        service.debugSetAccessDevice("ak", "sk");
        service.openSession(new OtaSessionRequest.AccessDeviceBuilder("dt").create(), new AuthenticateCallback() {
            public void onAuthenticated() {
                service.getKeys(new GetKeysCallback() {
                    public void onGetKeys(List<OtaKey> keys) {
                        // The switch happens only after getKeys answers, and the key passed in
                        // carries only its id.
                        OtaKey key = new OtaKey();
                        key.setOtaId(10L);
                        service.switchToKey(key, k -> got.add("key " + k.getOtaId()));
                    }

                    public void onApiError(HttpStatus httpStatus, ApiCode apiCode) {
                        got.add(apiCode);
                    }
                });
            }

            public void onApiError(HttpStatus httpStatus, ApiCode apiCode) {
                got.add(apiCode);
            }
        });
        // Waits for the first entry, which is the switched key or an API error that then fails
        // this equality.
        assertEquals("key 10", awaitGot(1));
        got.clear();
    }

    void connect() {
        service.connect(false, new Connection());
        assertEquals("connected", awaitGot(1));
        got.clear();
    }

    /**
     * Records connection events as plain strings, while BLE errors go through Errors as the
     * BleError itself.
     */
    class Connection extends Errors implements BleConnectionCallback, BleDisconnectionCallback {
        public void onConnected() {
            got.add("connected");
        }

        public void onDisconnected() {
            got.add("disconnected");
        }
    }

    class Doors extends Errors implements BleLockDoorsCallback, BleUnlockDoorsCallback {
        public void onLockingDoors() {
            got.add("locking");
        }

        public void onLockPerformed(boolean locked) {
            got.add("locked " + locked);
        }

        public void onUnlockingDoors() {
            got.add("unlocking");
        }

        public void onUnlockPerformed(boolean unlocked) {
            // The engine state is read from the vehicle at the moment of the callback, so tests
            // can tell whether the unlock stopped the engine.
            got.add("unlocked " + unlocked + ", engine " + vehicle.engineRunning());
        }

        public void onVehicleDataUpdated(OtaVehicleData data) {
            // The mileage is added as a Float, and doorActionsReportAndSaveTheVehicleData counts
            // two entries of 1234.5, one for each door action.
            got.add(data.getMileage());
        }
    }

    /**
     * Extends BleDisableEngineCallback and implements the enable interface, so it defines
     * onBleError itself instead of inheriting it from Errors.
     */
    class Engine extends BleDisableEngineCallback implements BleEnableEngineCallback {
        public void onEnableEngine() {
            got.add("engine on");
        }

        public void onDisableEngine() {
            got.add("engine off");
        }

        public void onBleError(BleError error) {
            got.add(error);
        }
    }

    @Test
    public void scanFindsTheVehicleOfTheActiveKey() {
        // Three cases in a row: no active key, the vehicle of the active key found, then Bluetooth
        // off. got is not cleared after "found", so the last error sits at entry 2.
        service.scan(new Scan());
        assertEquals(BleError.NO_KEY, awaitGot(1));
        got.clear();
        activeKey();
        service.scan(new Scan());
        assertEquals("found", awaitGot(1));
        service.stopScanning();
        bluetooth(false);
        service.scan(new Scan());
        assertEquals(BleError.BLUETOOTH_OFF, awaitGot(2));
    }

    class Scan extends Errors implements BleScanCallback {
        public void onDeviceFound() {
            got.add("found");
        }
    }

    @Test
    public void connectAnswersTheClockChallengeAndDisconnects() {
        activeKey();
        connect();
        assertTrue(service.isConnectedToVehicle());
        // The vehicle must have had its clock set after connecting. A second disconnect on the
        // closed link must report NOT_CONNECTED.
        await(() -> vehicle.clockSet());
        service.disconnect(new Connection());
        assertEquals("disconnected", awaitGot(1));
        assertFalse(service.isConnectedToVehicle());
        service.disconnect(new Connection());
        assertEquals(BleError.NOT_CONNECTED, awaitGot(2));
    }

    @Test
    public void doorActionsReportAndSaveTheVehicleData() {
        activeKey();
        connect();
        service.unlockDoors(true, true, new Doors());
        // Each door action adds three entries (start, result and mileage), so 3 and 6 mark the end
        // of each. The order within each action is checked afterwards.
        await(() -> got.size() >= 3);
        assertFalse(vehicle.doorsLocked());
        service.lockDoors(true, new Doors());
        await(() -> got.size() >= 6);
        assertTrue(vehicle.doorsLocked());
        assertTrue(got.indexOf("unlocking") < got.indexOf("unlocked true, engine false"));
        assertTrue(got.indexOf("locking") < got.indexOf("locked true"));
        assertEquals(2, got.stream().filter(Float.valueOf(1234.5f)::equals).count());
        // Each door action must save one vehicle synthesis that is still NEW.
        await(() -> new Select().from(VehicleSynthesis.class).where("SyncState = ?", SyncState.NEW).execute().size() == 2);
    }

    /** Engine on, then the vehicle data read, so the service knows the battery voltage. */
    private void startEngineAndReadData() {
        // Adds two entries, "engine on" and the last vehicle data. The data read is what tells the
        // service the battery voltage.
        service.enableEngine(false, new Engine());
        service.getVehicleData(new LastData());
        awaitGot(2);
    }

    @Test
    public void unlockBelowTwelveVoltsDisablesTheEngineFirst() {
        // Replaces the default vehicle with one at 11.5 V before the key and the link are set up.
        vehicle = VehicleStandIn.start(context, keycore, 1, 11.5f);
        activeKey();
        connect();
        startEngineAndReadData();
        service.unlockDoors(false, false, new Doors());
        // Entry 4 comes after the two from startEngineAndReadData, with "unlocking" at index 2.
        // The engine is already off when the unlock is reported.
        assertEquals("unlocked true, engine false", awaitGot(4));
        assertEquals("unlocking", got.get(2));
    }

    @Test
    public void unlockAtTwelveVoltsOrWithTheCheckSkippedReportsAtOnce() {
        activeKey();
        connect();
        startEngineAndReadData();
        service.unlockDoors(false, false, new Doors());
        assertEquals("unlocked true, engine true", awaitGot(4));
        // An 11.5 V vehicle is swapped in, the old link is closed and a new one opened. With true
        // as the second argument, the unlock must report while the engine still runs.
        vehicle = VehicleStandIn.start(context, keycore, 1, 11.5f);
        got.clear();
        service.disconnect(new Connection());
        awaitGot(1);
        got.clear();
        connect();
        startEngineAndReadData();
        service.unlockDoors(false, true, new Doors());
        assertEquals("unlocked true, engine true", awaitGot(4));
    }

    @Test
    public void engineAndUnnamedActions() throws Exception {
        activeKey();
        connect();
        service.enableEngine(false, new Engine());
        assertEquals("engine on", awaitGot(1));
        assertTrue(vehicle.engineRunning());
        service.disableEngine(false, new Engine());
        assertEquals("engine off", awaitGot(2));
        assertFalse(vehicle.engineRunning());
        // The six unnamed actions are found with getDeclaredMethod and made accessible. Each
        // callback is a dynamic Proxy that records its first argument, or the method name for
        // calls without arguments.
        String[] names = {"One", "Two", "Three", "Four", "Five", "Six"};
        for (String name : names) {
            Class<?> type = Class.forName("com.callebex.sdk.service.ble.callback.BleUnnamedAction" + name + "Callback");
            Object callback = java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                    (proxy, method, args) -> got.add(args == null ? method.getName() : args[0]));
            Method action = CalleBexService.class.getDeclaredMethod("unnamedAction" + name, boolean.class, type);
            action.setAccessible(true);
            action.invoke(service, false, callback);
            // Each action must end in its own onUnnamedAction<Name> call, one entry past what got
            // already held.
            assertEquals("onUnnamedAction" + name, awaitGot(got.size() + 1));
        }
    }

    @Test
    public void getVehicleDataReadsTheLastVehicleData() {
        activeKey();
        connect();
        service.getVehicleData(new LastData());
        // The OtaLastVehicleData is turned into JSON so its fields can be read by name. Mileage
        // and voltage come from DATA, and the doors read as locked.
        JsonObject data = new Gson().toJsonTree(awaitGot(1)).getAsJsonObject();
        assertEquals(1234.5f, data.get("mileage").getAsFloat(), 0f);
        assertEquals(12.6f, data.get("batteryVoltage").getAsFloat(), 0f);
        assertTrue(data.get("doorsLocked").getAsBoolean());
    }

    class LastData extends Errors implements BleVehicleDataCallback {
        public void onVehicleDataUpdated(OtaLastVehicleData data) {
            got.add(data);
        }
    }

    @Test
    public void aNotConnectedErrorConnectsAndRetriesTheCall() {
        activeKey();
        // No connect was made first, so the service must connect and retry by itself, with
        // "unlocking" first. The engine was never started, so it reads false.
        service.unlockDoors(false, true, new Doors());
        assertEquals("unlocked true, engine false", awaitGot(2));
        assertEquals("unlocking", got.get(0));
        assertTrue(service.isConnectedToVehicle());
    }
}
