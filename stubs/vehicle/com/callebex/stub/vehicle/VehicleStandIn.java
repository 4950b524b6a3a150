package com.callebex.stub.vehicle;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.callebex.sdk.ble.uuid.BleUuids;
import com.callebex.sdk.core.util.HexUtil;
import com.callebex.sdk.csm.EventByte.OperationExtended;
import com.callebex.sdk.csm.EventByte.StatusExtended;
import com.callebex.stub.keycore.KeycoreServer;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Stands in for the BLE module of a vehicle, over Robolectric's Bluetooth shadows. It advertises
 * under the Bluetooth name and address of its vehicle's record in the Keycore stand-in, accepts
 * GATT connections, exposes the characteristics named by BleUuids, checks each pair of token frames
 * against the tokens the Keycore stand-in holds for the vehicle, answers with event notifications
 * and serves its vehicle data frame from its own state, which the actions change. Frame layouts
 * are those the SDK states in EventValue, RtcTime and BleManager. Its answers are posted to the
 * main looper, as a device answers later than the call.
 *
 * <p>The phone's Bluetooth adapter must be on when it starts.
 */
public final class VehicleStandIn {

    private final KeycoreServer keycore;
    private final long vehicleId;
    private final String address;
    private final Handler main = new Handler(Looper.getMainLooper());

    private boolean doorsLocked = true;
    private boolean engineRunning;
    private final float batteryVoltage;
    private final float mileage;
    private int actionId;
    private boolean answering = true;
    private boolean confirming = true;
    private boolean clockSet;
    private byte[] challenge;
    private byte[] frame1;
    private Link link;

    private VehicleStandIn(Context context, KeycoreServer keycore, long vehicleId, float batteryVoltage) {
        this.keycore = keycore;
        this.vehicleId = vehicleId;
        JsonObject record = keycore.vehicle(vehicleId);
        this.address = record.get("bluetoothMacAddress").getAsString();
        this.batteryVoltage = batteryVoltage;
        this.mileage = record.has("mileage") ? record.get("mileage").getAsFloat() : 0f;
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(record.get("bluetoothName").getAsString());
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            link = new Link(gatt);
        });
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos()));
    }

    /** The vehicle of the Keycore stand-in's record, with the battery voltage of that record. */
    public static VehicleStandIn start(Context context, KeycoreServer keycore, long vehicleId) {
        JsonObject record = keycore.vehicle(vehicleId);
        float voltage = record.has("batteryVoltage") ? record.get("batteryVoltage").getAsFloat() : 12.6f;
        return new VehicleStandIn(context, keycore, vehicleId, voltage);
    }

    /** The same vehicle with another battery voltage. */
    public static VehicleStandIn start(Context context, KeycoreServer keycore, long vehicleId, float batteryVoltage) {
        return new VehicleStandIn(context, keycore, vehicleId, batteryVoltage);
    }

    public boolean doorsLocked() {
        return doorsLocked;
    }

    public boolean engineRunning() {
        return engineRunning;
    }

    public boolean clockSet() {
        return clockSet;
    }

    /** A vehicle not answering takes no action and sends no event. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** A vehicle not confirming sends no COMPLETED event after a door action. */
    public void setConfirming(boolean confirming) {
        this.confirming = confirming;
    }

    /** Sends an event of its own, as when a door is worked by hand. */
    public void sendEvent(OperationExtended operation, StatusExtended status) {
        notifyEvent(operation, status, ++actionId);
    }

    /** The vehicle data frame (layout in BleManager). */
    private byte[] dataFrame() {
        return ByteBuffer.allocate(9).putFloat(batteryVoltage).putFloat(mileage)
                .put((byte) ((doorsLocked ? 1 : 0) | (engineRunning ? 2 : 0))).array();
    }

    private void notifyEvent(OperationExtended operation, StatusExtended status, int id) {
        byte[] event = ByteBuffer.allocate(6).put((byte) operation.getCode()).put((byte) status.getCode())
                .putInt(id).array();
        notifyValue(link.event, event);
    }

    private void notifyValue(final BluetoothGattCharacteristic characteristic, final byte[] value) {
        final Link current = link;
        main.post(() -> {
            if (current.shadow.isConnected()) {
                characteristic.setValue(value);
                current.app.onCharacteristicChanged(current.gatt, characteristic, value);
            }
        });
    }

    /** A clock challenge: the server's RTC answer for it sets the clock. */
    private void challengeClock() {
        challenge = new byte[8];
        new SecureRandom().nextBytes(challenge);
        byte[] frame = new byte[10];
        frame[0] = 0x01;
        frame[1] = (byte) (clockSet ? 1 : 0);
        System.arraycopy(challenge, 0, frame, 2, 8);
        notifyValue(link.rtc, frame);
    }

    private void onWrite(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if (characteristic == link.rtc) {
            // Answer: 8 bytes of server time, then the challenge.
            if (challenge != null && value.length == 16 && Arrays.equals(challenge, Arrays.copyOfRange(value, 8, 16))) {
                clockSet = true;
                challenge = null;
                notifyValue(link.rtc, new byte[] {0x02, 1, 0, 0, 0, 0, 0, 0, 0, 0});
            }
        } else if (characteristic == link.token1) {
            frame1 = value.clone();
        } else if (characteristic == link.token2 && frame1 != null && answering) {
            onAction(frame1, value);
            frame1 = null;
        }
    }

    /** Frames: action byte, 16 token bytes, 2 key-id bytes; both must carry the same action. */
    private void onAction(byte[] first, byte[] second) {
        OperationExtended operation = operationOf(first[0]);
        int id = ++actionId;
        String part1 = HexUtil.bytesToHex(Arrays.copyOfRange(first, 1, 17));
        String part2 = HexUtil.bytesToHex(Arrays.copyOfRange(second, 1, 17));
        boolean valid = false;
        for (String[] tokens : keycore.validTokens(vehicleId)) {
            valid |= tokens[0].equalsIgnoreCase(part1) && tokens[1].equalsIgnoreCase(part2);
        }
        if (!valid || first.length != 19 || second.length != 19 || first[0] != second[0]
                || operation == OperationExtended.UNKNOWN) {
            notifyEvent(operation, StatusExtended.INVALID_TOKEN, id);
            return;
        }
        if (operation == OperationExtended.LOCK) doorsLocked = true;
        if (operation == OperationExtended.UNLOCK) doorsLocked = false;
        if (operation == OperationExtended.ENGINE_ON) engineRunning = true;
        if (operation == OperationExtended.ENGINE_OFF) engineRunning = false;
        link.data.setValue(dataFrame());
        notifyEvent(operation, StatusExtended.OK, id);
        if (confirming && (operation == OperationExtended.LOCK || operation == OperationExtended.UNLOCK)) {
            notifyEvent(operation, StatusExtended.COMPLETED, id);
        }
    }

    /** Action bytes as the SDK's VehicleAction values. */
    private static OperationExtended operationOf(byte action) {
        switch (action) {
            case 0x01: return OperationExtended.LOCK;
            case 0x02:
            case 0x03: return OperationExtended.UNLOCK;
            case 0x04: return OperationExtended.ENGINE_OFF;
            case 0x05: return OperationExtended.ENGINE_ON;
            case 0x11: return OperationExtended.ACTION_ONE;
            case 0x12: return OperationExtended.ACTION_TWO;
            case 0x13: return OperationExtended.ACTION_THREE;
            case 0x14: return OperationExtended.ACTION_FOUR;
            case 0x15: return OperationExtended.ACTION_FIVE;
            case 0x16: return OperationExtended.ACTION_SIX;
            default: return OperationExtended.UNKNOWN;
        }
    }

    /**
     * One GATT connection: the vehicle's service on the shadow GATT, and a callback in front of the
     * phone's that sees every write before the phone is told it was done.
     */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic token1 = characteristic(BleUuids.tokenPart1Uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE);
        final BluetoothGattCharacteristic token2 = characteristic(BleUuids.tokenPart2Uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE);
        final BluetoothGattCharacteristic event = characteristic(BleUuids.eventUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        final BluetoothGattCharacteristic rtc = characteristic(BleUuids.rtcUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE);
        final BluetoothGattCharacteristic data = characteristic(BleUuids.uuidSix,
                BluetoothGattCharacteristic.PROPERTY_READ);

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            this.shadow = shadowOf(gatt);
            this.app = shadow.getGattCallback();
            BluetoothGattService service = new BluetoothGattService(BleUuids.serviceUuid,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (BluetoothGattCharacteristic c : new BluetoothGattCharacteristic[] {token1, token2, event, rtc, data}) {
                service.addCharacteristic(c);
            }
            data.setValue(dataFrame());
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(event);
            shadow.allowCharacteristicNotification(rtc);
            shadow.setGattCallback(this);
            main.post(() -> shadow.notifyConnection(address));
        }

        private BluetoothGattCharacteristic characteristic(java.util.UUID uuid, int properties) {
            return new BluetoothGattCharacteristic(uuid, properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
            // An unset clock is challenged once the phone knows the service.
            if (!clockSet) main.post(VehicleStandIn.this::challengeClock);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            onWrite(characteristic);
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value,
                                         int status) {
            app.onCharacteristicRead(g, characteristic, value, status);
        }
    }
}
