/*
 * Runs one vehicle link at a time on the main looper. scan finds the device by the key's address.
 * connect opens GATT, and once services are found and event and RTC notifications are enabled, it
 * reports the key as connected. Every GATT callback is re-posted to the handler, while state and
 * actionPending are atomics that can be read from any thread. Actions, disconnects and changed
 * characteristics are handled by the nested task classes, which reach private state through the
 * static package-level accessors. Vehicle data reads go through VehicleReader, which can wait
 * behind an action's token writes.
 */
package com.callebex.sdk.callback;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.callebex.sdk.ble.error.BleException;
import com.callebex.sdk.ble.uuid.BleUuids;
import com.callebex.sdk.callback.ble.BleActionHandler;
import com.callebex.sdk.callback.gatt.BleGattExecutor;
import com.callebex.sdk.callback.gatt.request.BleDisconnectRequest;
import com.callebex.sdk.callback.listener.BleDisconnectCallback;
import com.callebex.sdk.callback.listener.BleRssiCallback;
import com.callebex.sdk.callback.listener.VehicleDataCallback;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.core.util.HexUtil;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.RtcTime;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleScanCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.object.SyncState;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The BLE link to the vehicle of a key: scan, connection, token frames of the actions, events,
 * clock (RTC) challenges and vehicle data reads. Its state is changed on the main looper only.
 *
 * <p>Vehicle data frame, read from the characteristic {@code BleUuids.uuidSix} (9 bytes):
 * <pre>
 * bytes 0-3  battery voltage in volts, IEEE-754 float, big-endian
 * bytes 4-7  mileage in kilometres, IEEE-754 float, big-endian
 * byte 8     bit 0: doors locked, bit 1: engine running
 * </pre>
 */
public final class BleManager {

    private static final String TAG = "BleManager";
    private static final UUID VEHICLE_DATA_UUID = BleUuids.uuidSix;
    /**
     * Both are milliseconds for Handler.postDelayed. A scan with no match fails with
     * DEVICE_NOT_FOUND after 10000, and a link still CONNECTING after 10000 fails with
     * CONNECTION_FAILED.
     */
    private static final int SCAN_TIME_OUT = 10000;
    private static final int CONNECT_TIME_OUT = 10000;

    /** Told the outcome of a connection attempt. */
    public interface ConnectCallback {
        void onConnected(Key key);

        void onConnectionError(Key key, BleError error);
    }

    /** Receives the events that belong to no pending action. */
    public interface EventCallback {
        void dispatch(EventValue event);
    }

    /** Answers the vehicle's clock challenges. */
    public interface RtcCallback {
        void onRtcChallenge(RtcTime rtc);

        void onRtcSkipped();
    }

    /** A changed characteristic as CharacteristicChangedTask checks and dispatches it. */
    static final class CharacteristicData {
        private final UUID uuid;
        private final byte[] value;

        CharacteristicData(UUID uuid, byte[] value) {
            this.uuid = uuid;
            this.value = value;
        }

        UUID getUuid() {
            return uuid;
        }

        byte[] getValue() {
            return value;
        }
    }

    /**
     * Stands in whenever no connection attempt is pending, so failConnection and
     * onServicesDiscovered can call connectCallback without a null check. clearConnecting restores
     * it after every attempt.
     */
    private static final ConnectCallback NO_CONNECT_CALLBACK = new ConnectCallback() {
        public void onConnected(Key key) {
            OtaLogger.log(Log.DEBUG, TAG, "Connect::onConnected dropped event");
        }

        public void onConnectionError(Key key, BleError error) {
            OtaLogger.log(Log.DEBUG, TAG, "Connect::onConnectionError " + error + " dropped event");
        }
    };

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts DISCONNECTED. scan moves it to SCANNING only from DISCONNECTED, connect sets
     * CONNECTING, service discovery sets CONNECTED, and DisconnectTask sets DISCONNECTING.
     */
    private final AtomicReference<BluetoothState> state = new AtomicReference<>(BluetoothState.DISCONNECTED);
    /**
     * True from prepareActionState until setPendingEvents(false) or DisconnectTask clears it. If
     * the link drops while it is true, the action callback gets NOT_CONNECTED.
     */
    private final AtomicBoolean actionPending = new AtomicBoolean(false);
    private final BleGattExecutor gattExecutor = new BleGattExecutor();
    private final VehicleReader reader = new VehicleReader();

    /**
     * The single open GATT client. closeGatt nulls it, and the identity checks ignore callbacks
     * from any other BluetoothGatt.
     */
    private BluetoothGatt gatt;
    /**
     * Cached from the last scan hit and reused by connect when its address matches the key's.
     */
    private BluetoothDevice device;
    /**
     * Identifies the live scan. A scan callback that differs from it belongs to a stopped scan and
     * returns at once.
     */
    private ScanCallback scanCallback;
    private Runnable scanTimeOut;
    private Key currentKey;
    private Key connectingKey;
    private ConnectCallback connectCallback = NO_CONNECT_CALLBACK;
    private BleActionCallback actionCallback = new LoggingActionCallback(this);
    /**
     * While this is true, getPendingAction returns actionCallback, so incoming events go to the
     * action instead of eventCallback.
     */
    private boolean pendingEvents;
    /**
     * Told about drops nobody asked for. setDisconnectCallback replaces it during a disconnect,
     * and it is reset to the logging default once that disconnect completes.
     */
    private BleDisconnectCallback disconnectCallback = new LoggingDisconnectCallback(this);
    /**
     * The callback of a disconnect still waiting on the handler. handleDisconnectFailure uses it
     * if that disconnect finds no link.
     */
    private BleDisconnectCallback disconnectRequest;
    /** True from the connection until the first clock answer: that challenge is answered anyway. */
    private boolean rtcRequested;
    /**
     * Package-private, unlike the other callbacks, and with no setter here. The default only logs
     * each event.
     */
    EventCallback eventCallback = new EventCallback() {
        public void dispatch(EventValue event) {
            OtaLogger.log(Log.INFO, TAG, "Event of no pending action: " + event);
        }
    };
    private RtcCallback rtcCallback = new RtcCallback() {
        public void onRtcChallenge(RtcTime rtc) {
            OtaLogger.log(Log.DEBUG, TAG, "Rtc::onRtcChallenge dropped event");
        }

        public void onRtcSkipped() {
            OtaLogger.log(Log.DEBUG, TAG, "Rtc::onRtcSkipped");
        }
    };

    /**
     * Posted by connect and removed by clearConnecting. The state check makes a timeout that fires
     * after success or failure do nothing.
     */
    private final Runnable connectTimeOut = new Runnable() {
        public void run() {
            if (state.get() == BluetoothState.CONNECTING) {
                closeGatt();
                failConnection(BleError.CONNECTION_FAILED);
            }
        }
    };

    public BleManager(Context context) {
        // Keeps the application context when there is one, so holding this manager does not keep
        // an Activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // ---- calls of the service ----

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean isConnected() {
        // While connecting, gatt is already set but the state is CONNECTING, so this stays false
        // until services are discovered.
        return state.get() == BluetoothState.CONNECTED && gatt != null;
    }

    public void setRtcCallback(RtcCallback callback) {
        this.rtcCallback = callback;
    }

    /** Looks for the vehicle of the key, by the Bluetooth address of its virtual key. */
    public void scan(Key key, final BleScanCallback callback) {
        BluetoothAdapter adapter = adapter();
        // A disabled adapter is treated like a missing scanner. Both report BLUETOOTH_OFF later on
        // the handler, never from inside this call.
        final BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null
                : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            post(callback, BleError.BLUETOOTH_OFF);
            return;
        }
        // Stops any earlier scan first, so its late results are dropped by the scanCallback
        // identity check.
        stopScanning();
        // compareAndSet leaves CONNECTED and CONNECTING untouched, so scanning while linked does
        // not change the state.
        state.compareAndSet(BluetoothState.DISCONNECTED, BluetoothState.SCANNING);
        // A new ScanCallback for each scan gives every scan its own identity for the scanCallback
        // checks.
        final ScanCallback thisScan = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Only the first hit counts: stopScanning clears scanCallback, so later results of
                // this scan fail the check.
                if (scanCallback != this) return;
                device = result.getDevice();
                stopScanning();
                // Posted, so the caller hears of the device only after the scan has been stopped.
                handler.post(new Runnable() {
                    public void run() {
                        callback.onDeviceFound();
                    }
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                if (scanCallback != this) return;
                stopScanning();
                post(callback, BleError.DEVICE_NOT_FOUND);
            }
        };
        scanCallback = thisScan;
        scanTimeOut = new Runnable() {
            public void run() {
                // The timeout reuses this scan's failure path, so it reports DEVICE_NOT_FOUND, and
                // it returns at the identity check if the scan already ended.
                thisScan.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            }
        };
        handler.postDelayed(scanTimeOut, SCAN_TIME_OUT);
        // The filter matches only the key's address. A key without a virtual key or address makes
        // addressOf throw here, after the timeout has been posted.
        ScanFilter filter = new ScanFilter.Builder()
                .setDeviceAddress(addressOf(key)).build();
        scanner.startScan(Collections.singletonList(filter),
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), thisScan);
    }

    public void stopScanning() {
        if (scanCallback != null) {
            BluetoothAdapter adapter = adapter();
            BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            // The adapter is looked up again because Bluetooth may have been turned off since the
            // scan began. Without a scanner, only the local bookkeeping is cleared.
            if (scanner != null) scanner.stopScan(scanCallback);
            handler.removeCallbacks(scanTimeOut);
            scanCallback = null;
        }
        // Runs even when no scan was active, and only leaves SCANNING, so a connected link keeps
        // its state.
        state.compareAndSet(BluetoothState.SCANNING, BluetoothState.DISCONNECTED);
    }

    /** Connects to the vehicle of the key: the device found by the last scan, or its address. */
    public void connect(Key key, boolean autoConnect, ConnectCallback callback) {
        // An existing link answers synchronously with the given key. In that case neither
        // autoConnect nor the callback is stored.
        if (isConnected()) {
            callback.onConnected(key);
            return;
        }
        // Unlike scan, errors here are reported synchronously, inside the call.
        if (!isBluetoothEnabled()) {
            callback.onConnectionError(key, BleError.BLUETOOTH_OFF);
            return;
        }
        stopScanning();
        String address = addressOf(key);
        // A device from a scan of another key is replaced by one built from this key's address.
        // getRemoteDevice needs no prior scan.
        if (device == null || !device.getAddress().equals(address)) {
            device = adapter().getRemoteDevice(address);
        }
        // An attempt still pending is told OPERATION_ABORTED before its callback is overwritten
        // below.
        if (state.get() == BluetoothState.CONNECTING) {
            failConnection(BleError.OPERATION_ABORTED);
        }
        // Closes any earlier client first, so its late callbacks fail the identity checks.
        closeGatt();
        connectingKey = key;
        connectCallback = callback;
        // Set before connectGatt; the client's callbacks are posted to the handler, so they all
        // see CONNECTING.
        state.set(BluetoothState.CONNECTING);
        handler.postDelayed(connectTimeOut, CONNECT_TIME_OUT);
        // TRANSPORT_LE forces a low-energy link, and every callback of this client arrives through
        // gattCallback.
        gatt = device.connectGatt(context, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    public void disconnect(BleDisconnectCallback callback) {
        // Stored before posting, so handleDisconnectFailure can find this caller if the task finds
        // no link.
        disconnectRequest = callback;
        handler.post(new DisconnectTask(this, callback));
    }

    /** Sends an action with the key's tokens; the handler gets its outcome. */
    public void doAction(Key key, VehicleAction action, boolean requireConfirmation, BleActionHandler actionHandler,
                         boolean retryFlag) {
        // The action always runs later on the handler. key.getVirtualKey() is read now, when the
        // call is made.
        handler.post(new VehicleActionTask(this, key, action, key.getVirtualKey(), requireConfirmation,
                actionHandler, retryFlag));
    }

    /** Reads the vehicle data now for the listener's key. */
    public void readVehicleData(final BleVehicleDataListener listener) {
        handler.post(new Runnable() {
            public void run() {
                // The link is checked when the task runs on the handler, not when readVehicleData
                // is called.
                if (!isConnected()) {
                    listener.onSynthesisError(BleError.NOT_CONNECTED);
                    return;
                }
                // An immediate read without retry. A read already scheduled by an action is
                // replaced, and its callback is not told.
                scheduleVehicleRead(listener.key, true, false, listener);
            }
        });
    }

    /** Writes the server's answer (hex text) to the vehicle's clock challenge. */
    public void answerRtc(final String rtcTime) {
        handler.post(new Runnable() {
            public void run() {
                // Without a link or an RTC characteristic, the answer is dropped with only a
                // warning, and rtcRequested stays set.
                BluetoothGattCharacteristic rtc = characteristic(BleUuids.rtcUuid);
                if (rtc == null) {
                    OtaLogger.log(Log.WARN, TAG, "no link to answer the RTC challenge");
                    return;
                }
                // Cleared before the write: once an answer has gone out, later NEW_CHALLENGE
                // frames are forwarded only while the vehicle clock is unset.
                rtcRequested = false;
                // hexToBytes turns the server's hex text into the bytes written. The write's
                // outcome reaches onWrite, which only logs it, since this is no token
                // characteristic.
                gatt.writeCharacteristic(rtc, HexUtil.hexToBytes(rtcTime),
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }
        });
    }

    // ---- calls of the action, disconnect and event classes ----

    /**
     * Reads the vehicle data for the key: at once, or (immediate false) once the token writes are
     * done, through VehicleReader.read. With retryFlag a failed read is tried once more.
     */
    void scheduleVehicleRead(Key key, boolean immediate, boolean retryFlag, VehicleDataCallback callback) {
        // The reader is one shared object, so a new schedule replaces any earlier request's key,
        // retry count and callback.
        reader.key = key;
        // retryFlag allows exactly one extra read. Example: retriesLeft is 1, the first read
        // fails, onRead sees 1 > 0, decrements to 0 and reads again; a second failure reports
        // VEHICLE_DATA_FAILED.
        reader.retriesLeft = retryFlag ? 1 : 0;
        reader.callback = callback;
        // A waiting read ignores onRead results until read() is called, which clears the flag.
        reader.waiting = !immediate;
        if (immediate) reader.read();
    }

    /** Ends the link's session state: no current key, no clock answer due, no read waiting. */
    void resetSession() {
        // Called on a drop and by DisconnectTask. It leaves gatt, state and actionCallback alone.
        currentKey = null;
        rtcRequested = false;
        // The callback is cleared before it is called, so a new read requested from inside
        // onSynthesisError is not wiped out afterwards.
        if (reader.callback != null) {
            VehicleDataCallback callback = reader.callback;
            reader.callback = null;
            callback.onSynthesisError(BleError.OPERATION_ABORTED);
        }
    }

    /** A disconnect with no link: the caller of that disconnect is told NOT_CONNECTED. */
    void handleDisconnectFailure() {
        // Falls back to the standing disconnect callback when the request has already been taken.
        BleDisconnectCallback callback = disconnectRequest != null ? disconnectRequest : disconnectCallback;
        disconnectRequest = null;
        callback.onSdkBleError(BleError.NOT_CONNECTED);
    }

    static BleActionCallback getPendingAction(BleManager bleManager) {
        // Returns null once the action has reported its last event, so later events go to
        // eventCallback.
        return bleManager.pendingEvents ? bleManager.actionCallback : null;
    }

    static BleActionCallback getActionCallback(BleManager bleManager) {
        return bleManager.actionCallback;
    }

    /** A null callback puts back the one that drops every outcome. */
    static void setActionCallback(BleManager bleManager, BleActionCallback callback) {
        bleManager.actionCallback = callback != null ? callback : new LoggingActionCallback(bleManager);
    }

    static EventCallback getEventCallback(BleManager bleManager) {
        return bleManager.eventCallback;
    }

    static boolean isRtcRequested(BleManager bleManager) {
        return bleManager.rtcRequested;
    }

    static RtcCallback getRtcCallback(BleManager bleManager) {
        return bleManager.rtcCallback;
    }

    /** Without more events to come, the action is over. */
    static void setPendingEvents(BleManager bleManager, boolean pending) {
        bleManager.pendingEvents = pending;
        // Only ever clears actionPending: a true value leaves it as it was, since only
        // prepareActionState sets it.
        if (!pending) bleManager.actionPending.set(false);
    }

    static void assertConnected(BleManager bleManager) throws BleException {
        // Tests only gatt, not the state, so a link still CONNECTING passes.
        if (bleManager.gatt == null) {
            throw new BleException(BleError.NOT_CONNECTED, "no link to the vehicle");
        }
    }

    static void abortIfInState(BleManager bleManager, BluetoothState state, BleError error) throws BleException {
        // Throws only on an exact state match. DisconnectTask uses it for SCANNING and
        // DISCONNECTED.
        if (bleManager.state.get() == state) {
            throw new BleException(error, "link is " + state);
        }
    }

    /** A new action: the previous one's timers stop, and events go to the new one. */
    static void prepareActionState(BleManager bleManager) {
        // Runs while the old callback is still installed, so it is that callback's timers that
        // stop.
        bleManager.actionCallback.stopTimers();
        bleManager.actionPending.set(true);
        bleManager.pendingEvents = true;
    }

    static void setCurrentKey(BleManager bleManager, Key key) {
        bleManager.currentKey = key;
    }

    static BluetoothGatt getGatt(BleManager bleManager) {
        return bleManager.gatt;
    }

    static BleGattExecutor getGattExecutor(BleManager bleManager) {
        return bleManager.gattExecutor;
    }

    static VehicleReader getVehicleReader(BleManager bleManager) {
        return bleManager.reader;
    }

    /** The action is over: its timers stop and its handler gets the error. */
    static void reportError(BleManager bleManager, String operation, BleActionHandler actionHandler, BleException e) {
        OtaLogger.log(Log.WARN, TAG, operation + " :: " + e.getError() + ", " + e.getMessage());
        // Timers stop and the executor is finished before handleError runs, so nothing of this
        // action is still pending when the handler hears of the error.
        bleManager.actionCallback.stopTimers();
        bleManager.gattExecutor.finish();
        setPendingEvents(bleManager, false);
        actionHandler.handleError(e.getError());
    }

    static Handler getHandler(BleManager bleManager) {
        return bleManager.handler;
    }

    static AtomicReference<BluetoothState> getStateRef(BleManager bleManager) {
        return bleManager.state;
    }

    static void setState(BleManager bleManager, BluetoothState state) {
        bleManager.state.set(state);
    }

    static ConnectCallback getConnectCallback(BleManager bleManager) {
        return bleManager.connectCallback;
    }

    static Key getConnectingKey(BleManager bleManager) {
        return bleManager.connectingKey;
    }

    static void clearConnecting(BleManager bleManager) {
        // Removes the connect timeout and resets the callback to the logging default, so a late
        // timeout or GATT callback cannot report this attempt a second time.
        bleManager.handler.removeCallbacks(bleManager.connectTimeOut);
        bleManager.connectingKey = null;
        bleManager.connectCallback = NO_CONNECT_CALLBACK;
    }

    static AtomicBoolean getActionPending(BleManager bleManager) {
        return bleManager.actionPending;
    }

    static void setDisconnectCallback(BleManager bleManager, BleDisconnectCallback callback) {
        // Clears disconnectRequest, since the request now lives on as disconnectCallback until
        // onConnectionChange reports the disconnect.
        bleManager.disconnectRequest = null;
        bleManager.disconnectCallback = callback;
    }

    // ---- the link ----

    private BluetoothAdapter adapter() {
        // Looked up on every call; null when the system has no Bluetooth service or adapter.
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /** Android takes Bluetooth addresses in upper case only. */
    private static String addressOf(Key key) {
        // Locale.ROOT keeps the upper-casing independent of the device's language.
        return key.getVirtualKey().getBluetoothMacAddress().toUpperCase(Locale.ROOT);
    }

    private void post(final BleScanCallback callback, final BleError error) {
        // Delivered later on the main looper, never from inside scan.
        handler.post(new Runnable() {
            public void run() {
                callback.onBleError(error);
            }
        });
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        // Null when there is no link, the service was not discovered, or the vehicle lacks that
        // characteristic.
        BluetoothGattService service = gatt == null ? null : gatt.getService(BleUuids.serviceUuid);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private void closeGatt() {
        if (gatt != null) {
            // After this, no onConnectionChange for the closed client is acted on, since gatt no
            // longer matches it.
            gatt.close();
            gatt = null;
        }
    }

    private void failConnection(BleError error) {
        // The callback and key are copied before clearConnecting resets them. The callback runs
        // last, so a connect started from inside it finds a clean state.
        ConnectCallback callback = connectCallback;
        Key key = connectingKey;
        clearConnecting(this);
        state.set(BluetoothState.DISCONNECTED);
        callback.onConnectionError(key, error);
    }

    private void onConnectionChange(BluetoothGatt changed, int status, int newState) {
        // Events of a closed or replaced client are ignored.
        if (changed != gatt) return;
        // A successful connection only starts discovery. CONNECTED is set later, in
        // onServicesDiscovered, once notifications are enabled.
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            if (!gatt.discoverServices()) {
                closeGatt();
                failConnection(BleError.CONNECTION_FAILED);
            }
            return;
        }
        // Intermediate states from the stack are ignored, as is a connected report with an error
        // status.
        if (newState != BluetoothProfile.STATE_DISCONNECTED) return;
        // getAndSet records why the link ended. Example: a previous CONNECTING fails the attempt
        // with CONNECTION_FAILED, DISCONNECTING completes a requested disconnect, and CONNECTED or
        // anything else counts as a drop.
        BluetoothState previous = state.getAndSet(BluetoothState.DISCONNECTED);
        // The client is closed and the executor finished before any callback runs, so a callback
        // that reconnects starts from a closed client.
        closeGatt();
        gattExecutor.finish();
        if (previous == BluetoothState.CONNECTING) {
            failConnection(BleError.CONNECTION_FAILED);
        } else if (previous == BluetoothState.DISCONNECTING) {
            BleDisconnectCallback callback = disconnectCallback;
            // The requester is swapped out before it is called, so a second disconnect report
            // cannot reach it again.
            disconnectCallback = new LoggingDisconnectCallback(this);
            callback.onDisconnected();
        } else {
            // The vehicle dropped the link: an action still waiting ends with NOT_CONNECTED.
            resetSession();
            // actionCallback is not replaced here, so it stays installed after the drop.
            if (actionPending.get()) actionCallback.onActionError(BleError.NOT_CONNECTED);
            disconnectCallback.onSdkBleError(BleError.NOT_CONNECTED);
        }
    }

    private void onServicesDiscovered(BluetoothGatt discovered) {
        // The status argument is not passed here. A discovery counts only for the current client
        // while still CONNECTING, so one that arrives after the timeout is ignored.
        if (discovered != gatt || state.get() != BluetoothState.CONNECTING) return;
        BluetoothGattCharacteristic event = characteristic(BleUuids.eventUuid);
        BluetoothGattCharacteristic rtc = characteristic(BleUuids.rtcUuid);
        // The && chain stops at the first missing characteristic or refused notification, before
        // the later calls run.
        if (event == null || rtc == null || !gatt.setCharacteristicNotification(event, true)
                || !gatt.setCharacteristicNotification(rtc, true)) {
            closeGatt();
            failConnection(BleError.CONNECTION_FAILED);
            return;
        }
        // Set before onConnected, so the first challenge after connecting is forwarded even when
        // the vehicle clock is already set.
        rtcRequested = true;
        // CONNECTED is set before onConnected, so isConnected is already true inside that
        // callback.
        state.set(BluetoothState.CONNECTED);
        ConnectCallback callback = connectCallback;
        Key key = connectingKey;
        clearConnecting(this);
        callback.onConnected(key);
    }

    private void onWrite(BluetoothGattCharacteristic written, int status) {
        // Only the two token writes drive the executor. Writes to other characteristics, such as
        // an RTC answer, are only logged.
        if (!written.getUuid().equals(BleUuids.tokenPart1Uuid) && !written.getUuid().equals(BleUuids.tokenPart2Uuid)) {
            OtaLogger.log(Log.DEBUG, TAG, "written " + written.getUuid() + " status " + status);
            return;
        }
        try {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                throw new BleException(BleError.ACTION_FAILED, "token write failed, status " + status);
            }
            // A successful token write is reported to the executor. A failed one finishes the
            // executor and gives ACTION_FAILED to the action callback.
            gattExecutor.onWritten();
        } catch (BleException e) {
            gattExecutor.finish();
            actionCallback.onActionError(e.getError());
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt changed, final int status, final int newState) {
            // GATT callbacks arrive on a Binder thread and are re-posted, so every state change
            // happens on the main looper.
            handler.post(new Runnable() {
                public void run() {
                    onConnectionChange(changed, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt discovered, int status) {
            handler.post(new Runnable() {
                public void run() {
                    BleManager.this.onServicesDiscovered(discovered);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt written, final BluetoothGattCharacteristic characteristic,
                                          final int status) {
            handler.post(new Runnable() {
                public void run() {
                    onWrite(characteristic, status);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt read, BluetoothGattCharacteristic characteristic,
                                         final byte[] value, final int status) {
            handler.post(new Runnable() {
                public void run() {
                    // The characteristic is not checked. Every read result goes to the reader,
                    // which ignores it when no read is pending.
                    reader.onRead(value, status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt changed, BluetoothGattCharacteristic characteristic,
                                            byte[] value) {
            // Not re-posted: the value is cloned and handed to an AsyncTask, whose onPostExecute
            // dispatches on the main thread.
            new CharacteristicChangedTask(BleManager.this).execute(new CharacteristicData(characteristic.getUuid(), value.clone()));
        }
    };

    /**
     * The vehicle data read of the link. read starts a read, also the one that waits behind the
     * token writes of an action.
     */
    final class VehicleReader {
        private Key key;
        private int retriesLeft;
        private VehicleDataCallback callback;
        private boolean waiting;

        void read() {
            // Returns if no one asked for data. Clearing waiting lets the coming result through,
            // and a missing characteristic or a refused read goes straight to onRead as a failure,
            // so retries apply.
            if (callback == null) return;
            waiting = false;
            BluetoothGattCharacteristic data = characteristic(VEHICLE_DATA_UUID);
            if (data == null || !gatt.readCharacteristic(data)) {
                onRead(null, BluetoothGatt.GATT_FAILURE);
            }
        }

        void onRead(byte[] value, int status) {
            // A result that arrives while a read still waits behind token writes, or after the
            // callback was taken, is ignored.
            if (callback == null || waiting) return;
            if (status != BluetoothGatt.GATT_SUCCESS || value == null || value.length < 9) {
                // Post-decrement: a retriesLeft of 1 allows one more read and leaves 0. With 0 the
                // check fails and the count drops to -1.
                if (retriesLeft-- > 0) {
                    read();
                    return;
                }
                VehicleDataCallback failed = callback;
                // Cleared before the call, so further results are ignored until a new read is
                // scheduled.
                callback = null;
                failed.onSynthesisError(BleError.VEHICLE_DATA_FAILED);
                return;
            }
            VehicleDataCallback done = callback;
            callback = null;
            // Frames longer than 9 bytes are accepted; the extra bytes survive only in the hex
            // copy.
            done.onVehicleData(toSynthesis(key, value));
        }
    }

    /** A vehicle synthesis of the key from a vehicle data frame (layout above), not yet saved. */
    private static VehicleSynthesis toSynthesis(Key key, byte[] frame) {
        ByteBuffer buffer = ByteBuffer.wrap(frame);
        VehicleSynthesis synthesis = new VehicleSynthesis();
        synthesis.setOtaKey(key);
        synthesis.setVehicle(key.getVehicle());
        // Stamped NEW with the phone's time at decoding, not with a time from the vehicle.
        synthesis.setSyncState(SyncState.NEW);
        synthesis.setDate(new Date());
        synthesis.setSynthesis(HexUtil.bytesToHex(frame));
        // getFloat reads big-endian, the ByteBuffer default, which matches the frame layout.
        // Example: bytes 41 48 00 00 give 12.5 V.
        synthesis.setBatteryVoltage(buffer.getFloat(0));
        synthesis.setMileage(buffer.getFloat(4));
        // Example: a byte 8 of 0x03 gives doors locked and engine running; 0x02 gives unlocked and
        // running.
        synthesis.setDoorsLocked((frame[8] & 0x01) != 0);
        synthesis.setEngineRunning((frame[8] & 0x02) != 0);
        return synthesis;
    }

    /**
     * Validates a changed characteristic in doInBackground and dispatches it in onPostExecute, which
     * AsyncTask runs on the main thread.
     */
    static final class CharacteristicChangedTask extends AsyncTask<BleManager.CharacteristicData, Void, BleManager.CharacteristicData> {
        private BleManager owner;

        CharacteristicChangedTask(BleManager owner) {
            this.owner = owner;
        }

        protected BleManager.CharacteristicData doInBackground(
                BleManager.CharacteristicData... characteristicDatas) {
            // Runs on the AsyncTask executor and touches no BleManager state.
            return validateCharacteristic(characteristicDatas);
        }

        protected void onPostExecute(BleManager.CharacteristicData characteristicData) {
            // A null result means validation rejected the characteristic, so nothing is dispatched.
            if (characteristicData != null) {
                OtaLogger.log(Log.INFO, "BleManager",
                        "Characteristic changed : "
                                + HexUtil.bytesToHex(characteristicData.getValue()));
                // UUIDs are compared as strings ignoring case. Characteristics other than event and
                // RTC are only logged.
                if (characteristicData.getUuid().toString()
                        .equalsIgnoreCase(BleUuids.eventUuid.toString())) {
                    EventValue evt = new EventValue(
                            characteristicData.getValue());
                    // While an action is pending, events go to the action callback instead of the
                    // general event callback.
                    if (BleManager.getPendingAction(owner) != null) {
                        BleManager.getActionCallback(owner).onEvent(evt);
                    } else {
                        BleManager.getEventCallback(owner).dispatch(evt);
                    }
                } else if (characteristicData.getUuid().toString()
                        .equalsIgnoreCase(BleUuids.rtcUuid.toString())) {
                    RtcTime rtc = new RtcTime(characteristicData.getValue());
                    // The challenge is forwarded only for NEW_CHALLENGE when the clock is unset or an
                    // RTC read was requested. In every other case onRtcSkipped is called.
                    if (rtc.getAction() == RtcTime.Action.NEW_CHALLENGE
                            && (!rtc.isTimeSet() || BleManager.isRtcRequested(owner))) {
                        BleManager.getRtcCallback(owner).onRtcChallenge(rtc);
                    } else {
                        BleManager.getRtcCallback(owner).onRtcSkipped();
                    }
                }
            }
        }

        /**
         * Only the first argument is checked and returned. It is rejected if it, its UUID or its value
         * is null.
         */
        private synchronized BleManager.CharacteristicData validateCharacteristic(
                BleManager.CharacteristicData... characteristicDatas) {
            BleManager.CharacteristicData object = characteristicDatas[0];
            if (object == null || object.getUuid() == null
                    || object.getValue() == null) {
                OtaLogger.log(Log.ERROR, "BleManager", "returned characteristic is null !!");
                return null;
            }
            return object;
        }
    }

    /**
     * Disconnect callback that only logs. Both disconnection and errors are dropped without notifying
     * a caller.
     */
    static final class LoggingDisconnectCallback implements BleDisconnectCallback {
        private BleManager bleManager;

        LoggingDisconnectCallback(BleManager bleManager) {
            this.bleManager = bleManager;
        }

        public void onDisconnected() {
            OtaLogger.log(Log.DEBUG, "BleManager",
                    "DisconnectionCallback::onDisconnected dropped event");
        }

        public void onSdkBleError(BleError error) {
            OtaLogger.log(Log.DEBUG, "BleManager",
                    "DisconnectionCallback::onSdkBleError "
                            + error + " dropped event");
        }
    }

    /**
     * Action callback that logs and drops every outcome. It still records the pending-events flag,
     * except in handleEvent, so BleManager's state stays current with no listener.
     */
    static final class LoggingActionCallback extends BleActionCallback {
        private BleManager owner;

        LoggingActionCallback(BleManager owner) {
            this.owner = owner;
        }

        public void onActionDone(boolean hasOtherEvents) {
            OtaLogger.log(Log.DEBUG, "BleManager",
                    "Action::onActionReceived "
                            + (hasOtherEvents ? "has other event" : "")
                            + " dropped event");
            // Keeps pendingEvents in step, so getPendingAction stops returning this callback once
            // no more events are expected.
            BleManager.setPendingEvents(owner, hasOtherEvents);
        }

        public void deliverSynthesis(VehicleSynthesis synthesis,
                boolean hasOtherEvents) {
            OtaLogger.log(Log.DEBUG, "BleManager",
                    "Action::onActionPerformed "
                            + (hasOtherEvents ? "has other event" : "")
                            + " dropped event");
            BleManager.setPendingEvents(owner, hasOtherEvents);
        }

        public void finishConfirmation(boolean confirmed,
                boolean hasOtherEvents) {
            OtaLogger.log(Log.DEBUG, "BleManager",
                    "Action::onActionPerformed " + confirmed
                            + (hasOtherEvents ? " and has other event" : "")
                            + " dropped event");
            BleManager.setPendingEvents(owner, hasOtherEvents);
        }

        /**
         * Dropped without touching the pending-events flag, matching ActionCallback.handleEvent.
         */
        public void handleEvent(EventValue event) {
            OtaLogger.log(Log.DEBUG, "BleManager",
                    "Action::onOtherOperation dropped event");
        }

        public void completeWithError(BleError error, boolean hasOtherEvents) {
            OtaLogger.log(Log.DEBUG, "BleManager",
                    "Action::onActionError "
                            + error
                            + (hasOtherEvents ? " and has other event" : "")
                            + " dropped event");
            BleManager.setPendingEvents(owner, hasOtherEvents);
        }
    }

    /**
     * Vehicle data listener bound to a key that only logs. Both data and errors are dropped without
     * notifying a caller.
     */
    static final class LoggingVehicleDataListener extends BleVehicleDataListener {
        private BleManager owner;

        LoggingVehicleDataListener(BleManager owner, Key key) {
            // Passes the key to the base listener, so code that reads listener.key still finds it.
            super(key);
            this.owner = owner;
        }

        public void onVehicleData(final VehicleSynthesis synthesis) {
            OtaLogger.log(Log.DEBUG, "BleManager",
                    "VehicleData::onVehicleData dropped event");
        }

        public void onSynthesisError(BleError error) {
            OtaLogger.log(Log.DEBUG, "BleManager",
                    "VehicleData::onSynthesisError " + error
                            + " dropped event");
        }
    }

    /**
     * RSSI callback that only logs. Both readings and errors are dropped, so no caller is notified.
     */
    static final class LoggingRssiCallback implements BleRssiCallback {
        private BleManager bleManager;

        LoggingRssiCallback(BleManager bleManager) {
            this.bleManager = bleManager;
        }

        public void onRssiRead(int rssi, int txPower) {
            OtaLogger.log(Log.DEBUG, "BleManager",
                    "Rssi::onRssiRead dropped event: " + rssi + ", tx: " + txPower);
        }

        public void onSdkBleError(BleError error) {
            OtaLogger.log(Log.DEBUG, "BleManager", "Rssi::onSdkBleError "
                    + error + " dropped event");
        }
    }

    /**
     * Disconnect task. It aborts any connection attempt or action in progress with OPERATION_ABORTED,
     * then queues the GATT disconnect.
     */
    static final class DisconnectTask implements Runnable {
        final BleManager bleManager;
        private BleDisconnectCallback callback;

        DisconnectTask(BleManager bleManager, BleDisconnectCallback callback) {
            this.bleManager = bleManager;
            this.callback = callback;
        }

        public void run() {
            try {
                // Being unconnected, scanning or disconnected all throw here. The catch only logs and
                // calls handleDisconnectFailure, so the disconnect callback is never stored.
                BleManager.assertConnected(bleManager);
                BleManager.abortIfInState(bleManager, BluetoothState.SCANNING,
                        BleError.NOT_CONNECTED);
                BleManager.abortIfInState(bleManager, BluetoothState.DISCONNECTED,
                        BleError.NOT_CONNECTED);
                // A connection attempt still under way gets OPERATION_ABORTED on the handler, and the
                // connecting state is cleared after that callback returns.
                if (BleManager.getStateRef(bleManager).get() == BluetoothState.CONNECTING) {
                    BleManager.getHandler(bleManager)
                            .post(new Runnable() {
                                public void run() {
                                    BleManager.getConnectCallback(bleManager)
                                            .onConnectionError(
                                                    BleManager.getConnectingKey(bleManager),
                                                    BleError.OPERATION_ABORTED);
                                    BleManager.clearConnecting(bleManager);
                                }
                            });
                }
                // Runs before any of the posted aborts, so a waiting vehicle data read learns of
                // OPERATION_ABORTED first.
                bleManager.resetSession();
                // The action handler finishes at once, but the action callback's error and its removal
                // are posted, so they run after this task has completed.
                if (BleManager.getActionPending(bleManager).get()) {
                    BleManager.getGattExecutor(bleManager)
                            .finish();
                    BleManager.getHandler(bleManager)
                            .post(new Runnable() {
                                public void run() {
                                    BleManager.getActionCallback(bleManager)
                                            .completeWithError(
                                                    BleError.OPERATION_ABORTED,
                                                    false);
                                    // Resetting to null installs the logging callback, so later
                                    // events of the ended action reach no caller.
                                    BleManager.setActionCallback(bleManager, null);
                                }
                            });
                }
                // From here on, this caller is the standing disconnectCallback and is told
                // onDisconnected when the link closes.
                BleManager.setDisconnectCallback(bleManager, this.callback);
                // The pending flag is cleared before the disconnect request is executed. The state
                // becomes DISCONNECTING only after the request is handed over.
                BleManager.getActionPending(bleManager).set(false);
                // GATT callbacks are re-posted, so the DISCONNECTING state set next is in place
                // before onConnectionChange runs.
                BleManager.getGattExecutor(bleManager)
                        .executeDisconnect(
                                new BleDisconnectRequest(BleManager.getGatt(bleManager)));
                BleManager.setState(bleManager, BluetoothState.DISCONNECTING);
            } catch (BleException e) {
                OtaLogger.log(Log.WARN,
                        "BleManager",
                        "disconnect :: Error during disconnection because "
                                + e.getError() + ", with message: "
                                + e.getMessage());
                bleManager.handleDisconnectFailure();
            }
        }
    }
}
