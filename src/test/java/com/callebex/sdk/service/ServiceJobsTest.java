/*
 * Exercises every API job of CalleBexService through the service bound in ServiceTestBase, with
 * Recorder putting each result and API error into got. Each test logs in with login or
 * loginWithKeys, calls one job and waits for its callback. It then checks both the server's state
 * and the local KeyStore. A few database checks are wrapped in onExecutor or await instead of
 * being read at once.
 */
package com.callebex.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.activeandroid.query.Select;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.dao.KeyStore;
import com.callebex.sdk.service.api.callback.CreateKeyCallback;
import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.callback.GenerateTokensCallback;
import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.callback.GetVehiclesCallback;
import com.callebex.sdk.service.api.callback.SyncVehicleDataCallback;
import com.callebex.sdk.service.api.callback.UpdateKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaVehicle;
import com.callebex.sdk.service.object.response.OtaVehicleData;

import org.joda.time.DateTime;
import org.junit.Test;

import java.util.List;

/**
 * One test per job of the service, through the application that binds it.
 */
public class ServiceJobsTest extends ServiceTestBase {

    /** Records each result and each API error in got. */
    class Recorder implements GetKeysCallback, GetKeyCallback, CreateKeyCallback, UpdateKeyCallback, EnableKeyCallback,
            EndKeyCallback, GenerateTokensCallback, GetVehiclesCallback, SyncVehicleDataCallback {
        public void onGetKeys(List<OtaKey> keys) { got.add(keys); }
        public void onGetKey(OtaKey key) { got.add(key); }
        public void onCreateKey(OtaKey key) { got.add(key); }
        public void onUpdateKey(OtaKey key) { got.add(key); }
        public void onEnableKey(OtaKey key) { got.add(key); }
        public void onEndKey(OtaKey key) { got.add(key); }
        public void onTokensUpdated(OtaKey key) { got.add(key); }
        public void onGetVehicles(List<OtaVehicle> vehicles) { got.add(vehicles); }
        /**
         * Only the device id list is recorded, so getVehicles adds two entries: the vehicle list,
         * then this list.
         */
        public void onGetFreeVehicles(List<OtaVehicle> vehicles, List<Long> devices) { got.add(devices); }
        public void onVehicleDataSync() { got.add("synced"); }
        public void onApiError(HttpStatus httpStatus, ApiCode apiCode) { got.add(apiCode); }
    }

    final Recorder recorder = new Recorder();

    /**
     * Builds a request that carries only the key's id.
     */
    static OtaKeyRequest key(long otaId) {
        return new OtaKeyRequest.KeyBuilder(otaId).create();
    }

    @Test
    public void serviceReadyCallbacksGetTheBoundService() {
        // Both ready callbacks must receive the very same service instance, and getBle must return
        // it too.
        app.getApi(s -> got.add(s));
        app.setOnListenService(s -> got.add(s));
        awaitGot(2);
        assertSame(service, got.get(0));
        assertSame(service, got.get(1));
        assertSame(service, app.getBle());
    }

    @Test
    public void openAndCloseSession() {
        assertFalse(service.isAuthenticated());
        login(Url.DEV);
        assertTrue(service.isAuthenticated());
        // closeSession must clear both the authenticated flag and the access device token.
        assertTrue(service.getAccessDeviceToken() != null);
        service.closeSession();
        assertFalse(service.isAuthenticated());
        assertNull(service.getAccessDeviceToken());
    }

    @Test
    public void getKeysStoresTheAccountsKeys() {
        login(Url.DEV);
        service.getKeys(recorder);
        // The account has three keys. KeyStore must keep key 10 enabled and key 12 disabled, and
        // key 10's first token part must match what the server holds for vehicle 1.
        assertEquals(3, ((List<?>) awaitGot(1)).size());
        assertTrue(KeyStore.findKey(10L, null).isEnabled());
        assertFalse(KeyStore.findKey(12L, null).isEnabled());
        assertEquals(server.validTokens(1).get(0)[0], KeyStore.findKey(10L, null).getVirtualKey().getTokenPart1());
    }

    @Test
    public void getKeyStoresTheKey() {
        login(Url.DEV);
        service.getKey(key(11), recorder);
        assertEquals(Long.valueOf(11), ((OtaKey) awaitGot(1)).getOtaId());
        // Key 11 is stored with vehicle 2's Bluetooth name.
        assertEquals("CAR2", KeyStore.findKey(11L, null).getVirtualKey().getBluetoothName());
    }

    @Test
    public void createKeyStoresTheNewKey() {
        login(Url.DEV);
        // Creates a key on vehicle 2 valid for one day from now. The new id comes from the
        // callback and is checked both on the server and in KeyStore.
        service.createKey(new OtaKeyRequest.CreateKeyBuilder(2, DateTime.now(), DateTime.now().plusDays(1)).create(), recorder);
        Long otaId = ((OtaKey) awaitGot(1)).getOtaId();
        assertEquals(2, server.key(otaId).get("vehicleId").getAsLong());
        assertEquals(Long.valueOf(2), KeyStore.findKey(otaId, null).getVehicle().getOtaId());
    }

    @Test
    public void updateKeyStoresTheNewPeriod() {
        loginWithKeys();
        // The end date is cut to whole seconds before sending, and it is compared as a Date after
        // storage.
        DateTime end = DateTime.now().plusDays(3).withMillisOfSecond(0);
        service.updateKey(new OtaKeyRequest.UpdateKeyBuilder(10, DateTime.now(), end).create(), recorder);
        assertEquals(Long.valueOf(10), ((OtaKey) awaitGot(1)).getOtaId());
        assertEquals(end.toDate(), KeyStore.findKey(10L, null).getEndDate());
    }

    @Test
    public void enableKeyStoresTheEnabledKey() {
        loginWithKeys();
        // Key 12 starts disabled, as getKeysStoresTheAccountsKeys checks.
        service.enableKey(new OtaKeyRequest.EnableKeyBuilder(12).create(), recorder);
        assertTrue(((OtaKey) awaitGot(1)).isEnabled());
        assertTrue(KeyStore.findKey(12L, null).isEnabled());
    }

    @Test
    public void endKeySendsTheKeysNewSynthesesAndRemovesIt() {
        loginWithKeys();
        // Key 12's synthesis must stay behind: only key 10's synthesis is sent, tagged with keyId
        // 10. Key 10 must then be gone from KeyStore.
        newSynthesis(KeyStore.findKey(10L, null), 1f);
        newSynthesis(KeyStore.findKey(12L, null), 2f);
        service.endKey(key(10), recorder);
        assertEquals(Long.valueOf(10), ((OtaKey) awaitGot(1)).getOtaId());
        assertTrue(server.key(10).get("ended").getAsBoolean());
        assertEquals(1, server.receivedSyntheses().size());
        assertEquals(10, server.receivedSyntheses().get(0).get("keyId").getAsLong());
        assertNull(onExecutor(() -> KeyStore.findKey(10L, null)));
    }

    @Test
    public void generateTokensStoresTheNewTokens() {
        loginWithKeys();
        // The old token is read locally before the call. The new one must differ from it and equal
        // the server's current token for vehicle 2.
        String before = KeyStore.findKey(11L, null).getVirtualKey().getTokenPart1();
        service.generateTokens(key(11), recorder);
        assertEquals(Long.valueOf(11), ((OtaKey) awaitGot(1)).getOtaId());
        String after = KeyStore.findKey(11L, null).getVirtualKey().getTokenPart1();
        assertNotEquals(before, after);
        assertEquals(server.validTokens(2).get(0)[0], after);
    }

    @Test
    public void getVehiclesCallsBothCallbacks() {
        login(Url.DEV);
        service.getVehicles(0, 10, recorder);
        // Entry 1 is the vehicle list with two vehicles, and entry 2 is the free device list,
        // empty here.
        assertEquals(2, ((List<?>) awaitGot(1)).size());
        assertEquals(0, ((List<?>) awaitGot(2)).size());
    }

    @Test
    public void switchToKeyMakesTheKeyTheActiveOne() {
        loginWithKeys();
        OtaKey otaKey = new OtaKey();
        otaKey.setOtaId(10L);
        service.switchToKey(otaKey, key -> got.add(key));
        assertEquals(Long.valueOf(10), ((OtaKey) awaitGot(1)).getOtaId());
        // The key must become active both as the service's current key and as the stored flag.
        assertEquals(Long.valueOf(10), CalleBexService.currentKey(service).getOtaId());
        assertTrue(KeyStore.findKey(10L, null).isActive());
    }

    @Test
    public void getLocalKeysLoadsTheStoredKeys() {
        loginWithKeys();
        service.getLocalKeys(data -> got.add(data));
        // All three keys stored by loginWithKeys must be returned.
        assertEquals(3, ((List<?>) awaitGot(1)).size());
    }

    @Test
    public void getVehicleDataHistoryLoadsTheKeysSyntheses() {
        loginWithKeys();
        // The mileage values tell the syntheses apart: only key 10's, at mileage 5, must come
        // back.
        newSynthesis(KeyStore.findKey(10L, null), 5f);
        newSynthesis(KeyStore.findKey(11L, null), 6f);
        OtaKey otaKey = new OtaKey();
        otaKey.setOtaId(10L);
        service.getVehicleDataHistory(otaKey, data -> got.add(data));
        List<?> history = (List<?>) awaitGot(1);
        assertEquals(1, history.size());
        assertEquals(Float.valueOf(5f), ((OtaVehicleData) history.get(0)).getMileage());
    }

    @Test
    public void syncVehicleDataSendsNewSynthesesPerKey() {
        loginWithKeys();
        newSynthesis(KeyStore.findKey(10L, null), 1f);
        newSynthesis(KeyStore.findKey(10L, null), 2f);
        newSynthesis(KeyStore.findKey(11L, null), 3f);
        // Three syntheses over two keys must go out in two synthesis requests, one per key. All
        // three must then be marked SYNCHRONIZED.
        service.syncVehicleData(recorder);
        assertEquals("synced", awaitGot(1));
        await(() -> server.receivedSyntheses().size() == 3);
        assertEquals(2, server.requests().stream().filter("synthesis"::equals).count());
        await(() -> new Select().from(VehicleSynthesis.class).where("SyncState = ?", SyncState.SYNCHRONIZED)
                .execute().size() == 3);
    }

    @Test
    public void keyUseIsLoggedAndSent() {
        loginWithKeys();
        OtaKey otaKey = new OtaKey();
        otaKey.setOtaId(10L);
        // Switching keys is itself logged. The log reaches the server with method switchToKey, and
        // the local LogAction table must then be empty.
        service.switchToKey(otaKey, key -> got.add(key));
        awaitGot(1);
        await(() -> server.receivedLogs().size() == 1);
        assertEquals("switchToKey", server.receivedLogs().get(0).get("method").getAsString());
        await(() -> onExecutor(() -> new Select().from(LogAction.class).execute().isEmpty()));
    }
}
