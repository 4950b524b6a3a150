package com.callebex.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.activeandroid.query.Select;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.dao.KeyStore;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.callback.SyncVehicleDataCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.response.OtaKey;

import org.junit.Test;

import java.util.List;

/**
 * The rules and failure paths the service's jobs rest on.
 */
public class ServiceRulesTest extends ServiceTestBase {

    /** Records each result, and each API error as "status code". */
    class Recorder implements GetKeysCallback, GetKeyCallback, EndKeyCallback, SyncVehicleDataCallback {
        public void onGetKeys(List<OtaKey> keys) { got.add(keys); }
        public void onGetKey(OtaKey key) { got.add(key); }
        public void onEndKey(OtaKey key) { got.add(key); }
        public void onVehicleDataSync() { got.add("synced"); }
        public void onApiError(HttpStatus httpStatus, ApiCode apiCode) { got.add(httpStatus + " " + apiCode); }
    }

    /**
     * One recorder serves every callback type, so all results share got and their order across
     * calls is kept.
     */
    final Recorder recorder = new Recorder();

    /**
     * Only otaId is set, so switchToKey has nothing but the id to find the key by.
     */
    OtaKey otaKey(long otaId) {
        OtaKey key = new OtaKey();
        key.setOtaId(otaId);
        return key;
    }

    void switchTo(long otaId) {
        // A null key is recorded as "none", which is how a refused switch shows up in got.
        service.switchToKey(otaKey(otaId), key -> got.add(key == null ? "none" : key.getOtaId()));
    }

    @Test
    public void anEmptyKeyListRemovesTheLocalKeysAndTheCurrentKey() {
        loginWithKeys();
        switchTo(10);
        awaitGot(1);
        // This PROD server has the same account and vehicles but no keys; logging in on PROD makes
        // getKeys read this empty list instead of DATA.
        start(Url.PROD, ACCOUNT + VEHICLES + "\"keys\":[]}");
        login(Url.PROD);
        service.getKeys(recorder);
        // login cleared got, so entry 1 is the key list from onGetKeys.
        assertTrue(((List<?>) awaitGot(1)).isEmpty());
        assertTrue(new Select().from(Key.class).execute().isEmpty());
        assertNull(CalleBexService.currentKey(service));
    }

    @Test
    public void aKeyListDropsLocalKeysItLacksAndTheCurrentKeyWithThem() {
        loginWithKeys();
        // Key 99 exists only locally, so the next key list from the server lacks it.
        Key local = new Key();
        local.fill(99L, "local", null, null, null);
        local.fillVirtualKey("00", "11", null, null);
        local.save();
        switchTo(99);
        awaitGot(1);
        service.getKeys(recorder);
        // Entry 1 is the switch to 99 and entry 2 the key list; 3 is keys 10, 11 and 12 from DATA.
        assertEquals(3, ((List<?>) awaitGot(2)).size());
        assertNull(KeyStore.findKey(99L, null));
        assertNull(CalleBexService.currentKey(service));
    }

    @Test
    public void endingTheCurrentKeyDropsIt() {
        loginWithKeys();
        switchTo(10);
        awaitGot(1);
        service.endKey(new OtaKeyRequest.KeyBuilder(10).create(), recorder);
        // Entry 1 is the switch and entry 2 the ended key.
        awaitGot(2);
        assertNull(CalleBexService.currentKey(service));
    }

    @Test
    public void endingAKeyUnknownLocallySendsNothing() {
        // Plain login stores no keys, so key 10 is unknown locally.
        login(Url.DEV);
        service.endKey(new OtaKeyRequest.KeyBuilder(10).create(), recorder);
        // HTTP_OK with the error shows the refusal came from the local check; the server's key 10
        // has no "ended" field because no request reached it.
        assertEquals("HTTP_OK ERROR_SDK_OBJECT_NOT_FOUND", awaitGot(1));
        assertFalse(server.key(10).has("ended"));
    }

    @Test
    public void serverFailuresReachOnApiError() {
        login(Url.DEV);
        service.getKey(new OtaKeyRequest.KeyBuilder(99).create(), recorder);
        assertEquals("HTTP_NOT_FOUND ERROR_SDK_OBJECT_NOT_FOUND", awaitGot(1));
    }

    @Test
    public void switchingToAnUnknownOrDisabledKeyKeepsTheActiveKey() {
        loginWithKeys();
        switchTo(10);
        switchTo(12);
        switchTo(99);
        awaitGot(3);
        // Key 12 is disabled and 99 unknown, so both switches report "none" while key 10 stays
        // current.
        assertEquals("[10, none, none]", got.toString());
        assertEquals(Long.valueOf(10), CalleBexService.currentKey(service).getOtaId());
        // Exactly one row is Active: the refused switches left key 10's flag as it was.
        assertEquals(1, new Select().from(Key.class).where("Active = ?", true).execute().size());
        switchTo(11);
        awaitGot(4);
        // A successful switch clears the old key's Active flag as it sets the new one's.
        assertFalse(KeyStore.findKey(10L, null).isActive());
        assertTrue(KeyStore.findKey(11L, null).isActive());
    }

    @Test
    public void syncWithNothingPendingStillReportsDone() {
        // No login and no syntheses, yet the callback still fires.
        service.syncVehicleData(recorder);
        assertEquals("synced", awaitGot(1));
    }

    @Test
    public void aFailedSyncPutsTheSynthesesBackToNew() {
        loginWithKeys();
        newSynthesis(KeyStore.findKey(10L, null), 1f);
        // Closing the session first makes the sync request unauthenticated.
        service.closeSession();
        service.syncVehicleData(recorder);
        assertEquals("HTTP_UNAUTHORIZED ERROR_NOT_AUTHENTICATED", awaitGot(1));
        VehicleSynthesis synthesis = new Select().from(VehicleSynthesis.class).executeSingle();
        // Back in NEW, the synthesis is picked up again by the next sync.
        assertEquals(SyncState.NEW, synthesis.getSyncState());
    }

    @Test
    public void aSyncFailingForOneKeyResetsOnlyThatKeysSynthesesAndReportsOnce() {
        loginWithKeys();
        onExecutor(() -> null); // the key list sync, which drops keys the server lacks, is done
        // Saved after the key list sync finished, key 99 survives until the sync below.
        Key local = new Key();
        local.fill(99L, "local", null, null, null);
        local.fillVirtualKey("00", "11", null, null);
        local.save();
        // The server does not know key 99, so this synthesis is refused while the one on key 10
        // goes through.
        VehicleSynthesis refused = newSynthesis(local, 1f);
        VehicleSynthesis sent = newSynthesis(KeyStore.findKey(10L, null), 2f);
        service.syncVehicleData(recorder);
        assertEquals("HTTP_NOT_FOUND ERROR_SDK_OBJECT_NOT_FOUND", awaitGot(1));
        // The states are polled rather than read once because they can change after the error
        // callback.
        await(() -> new Select().from(VehicleSynthesis.class).where("Id = ?", refused.getId()).<VehicleSynthesis>executeSingle()
                .getSyncState() == SyncState.NEW && new Select().from(VehicleSynthesis.class).where("Id = ?", sent.getId())
                .<VehicleSynthesis>executeSingle().getSyncState() == SyncState.SYNCHRONIZED);
        // Idling the main looper again flushes any late callback; one entry means a single error
        // and no "synced".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
    }

    @Test
    public void aFailedLogSyncPutsTheActionsBackToNewAndTheNextSendsThem() {
        loginWithKeys();
        // With the session closed the log upload fails, and the action from the switch stays in
        // the table.
        service.closeSession();
        switchTo(10);
        awaitGot(1);
        // The table is read on the executor, after the failed upload it queued.
        await(() -> onExecutor(() -> {
            List<LogAction> actions = new Select().from(LogAction.class).execute();
            return actions.size() == 1 && actions.get(0).getSyncState() == SyncState.NEW
                    && server.requests().contains("report/log");
        }));
        login(Url.DEV);
        switchTo(11);
        // Two logs arrive: the retried one from the failed upload and the one from switching to
        // 11.
        await(() -> server.receivedLogs().size() == 2);
        // Once both are sent, the table is emptied.
        await(() -> onExecutor(() -> new Select().from(LogAction.class).execute().isEmpty()));
    }
}
