/*
 * Keeps one GATT connection to one device and runs a serial-style text link over it.
 * onStartCommand passes the address to connect, which first closes any earlier link. The GATT
 * callback then finds the UART service, keeps its RX characteristic and turns on notifications for
 * TX. Outgoing text is cut into 20-byte chunks in mQueue and written one at a time: writeNext
 * starts a write only while mBusy is false, and each write or descriptor callback clears mBusy and
 * calls writeNext again. The static sService lets each UARTBinder reach the live instance, and
 * every outcome is sent as a local broadcast.
 */
package com.valrario.globalapp.service.bike.device.uart;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * UART link to the bike over BLE (Nordic UART Service). Started with the device address in
 * EXTRA_DEVICE_ADDRESS it connects, discovers the UART service and turns on its notifications.
 * Screens bind to it for a {@link UARTBinder} to send commands, and hear the link through local
 * broadcasts: connection state, services discovered, errors, and every received (RX) and sent (TX)
 * text. Texts map one char to one byte (ISO-8859-1), so binary frames pass unchanged.
 */
public class UARTService extends Service {

    private static final String TAG = UARTService.class.getSimpleName();

    /**
     * Intent extra that must hold the device address. A start without it stops that start request
     * at once.
     */
    private static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE_ADDRESS";
    /**
     * Broadcast action that carries one of the STATE_ values in EXTRA_CONNECTION_STATE.
     */
    private static final String BROADCAST_CONNECTION_STATE = "no.nordicsemi.android.nrftoolbox.BROADCAST_CONNECTION_STATE";
    /**
     * Sent after each successful discovery, with EXTRA_SERVICE_PRIMARY true only if both UART
     * characteristics were found.
     */
    private static final String BROADCAST_SERVICES_DISCOVERED = "no.nordicsemi.android.nrftoolbox.BROADCAST_SERVICES_DISCOVERED";
    /**
     * Carries a text and either a GATT status or GATT_FAILURE for failures found locally.
     */
    private static final String BROADCAST_ERROR = "no.nordicsemi.android.nrftoolbox.BROADCAST_ERROR";
    private static final String EXTRA_CONNECTION_STATE = "no.nordicsemi.android.nrftoolbox.EXTRA_CONNECTION_STATE";
    private static final String EXTRA_SERVICE_PRIMARY = "no.nordicsemi.android.nrftoolbox.EXTRA_SERVICE_PRIMARY";
    private static final String EXTRA_ERROR_MESSAGE = "no.nordicsemi.android.nrftoolbox.EXTRA_ERROR_MESSAGE";
    private static final String EXTRA_ERROR_CODE = "no.nordicsemi.android.nrftoolbox.EXTRA_ERROR_CODE";
    /**
     * RX and TX both put their text under EXTRA_DATA: RX is what arrived, and TX is a text whose
     * last chunk the bike acknowledged.
     */
    private static final String BROADCAST_UART_RX = "no.nordicsemi.android.nrftoolbox.uart.BROADCAST_UART_RX";
    private static final String BROADCAST_UART_TX = "no.nordicsemi.android.nrftoolbox.uart.BROADCAST_UART_TX";
    private static final String EXTRA_DATA = "no.nordicsemi.android.nrftoolbox.uart.EXTRA_DATA";

    /**
     * Sent when connecting could not start, or when the link dropped without disconnect() having
     * been called.
     */
    private static final int STATE_LINK_LOSS = -1;
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTED = 1;
    /**
     * CONNECTING is sent before connectGatt and DISCONNECTING before gatt.disconnect(); CONNECTED
     * is sent once the link is up with GATT_SUCCESS.
     */
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_DISCONNECTING = 3;

    private static final UUID UART_SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    /** Written by the phone. */
    private static final UUID UART_RX_CHARACTERISTIC_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    /** Notified by the bike. */
    private static final UUID UART_TX_CHARACTERISTIC_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    /**
     * The standard Client Characteristic Configuration descriptor (0x2902). Writing
     * ENABLE_NOTIFICATION_VALUE to it makes the peripheral send notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** One write carries at most this many bytes (default ATT MTU 23 less the 3 byte header). */
    private static final int MAX_PACKET_SIZE = 20;
    /**
     * Maps the chars U+0000 to U+00FF one to one onto the bytes 0x00 to 0xFF; getBytes sends any
     * higher char as '?'.
     */
    private static final String CHARSET = "ISO-8859-1";

    /** The running service, which every binder talks to. */
    private static UARTService sService;

    private final UARTBinder mBinder = new UARTBinder();
    /**
     * Null when the system has no Bluetooth manager; connect then reports an error instead of
     * connecting.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Non-null from a successful connectGatt until close().
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set by service discovery and cleared by close(); send and writeNext do nothing while it is
     * null.
     */
    private BluetoothGattCharacteristic mRXCharacteristic;
    /**
     * Compared in onStartCommand, so a repeated start for the same device keeps the link.
     */
    private String mDeviceAddress;
    /**
     * Set by disconnect() and reset by connect(), so a later drop is reported as DISCONNECTED
     * rather than LINK_LOSS.
     */
    private boolean mUserDisconnected;
    /** Chunks waiting to be written, each with the whole text it belongs to (sent as TX after its last chunk). */
    private final LinkedList<Chunk> mQueue = new LinkedList<Chunk>();
    /**
     * True while one GATT write (a chunk or the notification descriptor) is in flight, and only
     * touched under the mQueue lock. Android's BluetoothGatt runs one operation at a time, so a
     * second write started meanwhile would be refused.
     */
    private boolean mBusy;

    /**
     * Handle of the link for the screens: send a text to the bike, or end the link.
     */
    public static class UARTBinder extends Binder {

        /**
         * Copies sService to a local, so the null check and the call see the same instance. With
         * no running service the text is dropped.
         */
        public void send(String text) {
            UARTService service = sService;
            if (service != null) {
                service.send(text);
            }
        }

        public void disconnect() {
            UARTService service = sService;
            if (service != null) {
                service.disconnect();
            }
        }
    }

    /** Stops the service, which closes the link. */
    public static void stopService(Context context) {
        context.stopService(new Intent(context, UARTService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Publishes this instance for the binders; a later instance replaces it.
        sService = this;
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager != null ? manager.getAdapter() : null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing address stops only this start request. START_NOT_STICKY keeps
        // the system from recreating the service after a kill.
        String address = intent != null ? intent.getStringExtra(EXTRA_DEVICE_ADDRESS) : null;
        if (address == null) {
            Log.e(TAG, "no device address");
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // A start for the device already linked keeps the link.
        if (mBluetoothGatt == null || !address.equals(mDeviceAddress)) {
            // Switching to another address drops the earlier device, because connect closes the
            // old GATT first.
            connect(address);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called on later binds.
        return false;
    }

    @Override
    public void onDestroy() {
        close();
        // Clears the static only if it still points here, so a newer instance stays reachable.
        if (sService == this) {
            sService = null;
        }
        super.onDestroy();
    }

    private void connect(String address) {
        // Closes any earlier GATT and drops its queued chunks, so at most one connection is open.
        close();
        mDeviceAddress = address;
        mUserDisconnected = false;
        // getRemoteDevice throws on a malformed address, so the address is checked first.
        // checkBluetoothAddress accepts only the upper-case form, such as "00:11:22:AA:BB:CC".
        if (mBluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            broadcastError("cannot connect to " + address, BluetoothGatt.GATT_FAILURE);
            broadcastConnectionState(STATE_LINK_LOSS);
            return;
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        broadcastConnectionState(STATE_CONNECTING);
        // autoConnect false asks for a direct connection attempt. Results reach mGattCallback on a
        // binder thread, not the main thread.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        if (mBluetoothGatt == null) {
            broadcastError("connectGatt failed", BluetoothGatt.GATT_FAILURE);
            broadcastConnectionState(STATE_LINK_LOSS);
        }
    }

    private void disconnect() {
        // Set first, so the coming STATE_DISCONNECTED is reported as requested. With no GATT, only
        // the flag changes.
        mUserDisconnected = true;
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt != null) {
            broadcastConnectionState(STATE_DISCONNECTING);
            // The GATT stays open until the callback reports STATE_DISCONNECTED and calls close().
            gatt.disconnect();
        }
    }

    private void close() {
        // Clears the queue and mBusy together under the lock, so a new connection starts with no
        // stale chunk and no pending flag that would block writeNext.
        synchronized (mQueue) {
            mQueue.clear();
            mBusy = false;
        }
        mRXCharacteristic = null;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Queues the text as writes of at most 20 bytes; they go out one at a time.
     */
    private void send(String text) {
        // Without a connection and a discovered RX characteristic, the text is dropped rather than
        // kept for later.
        if (text == null || mBluetoothGatt == null || mRXCharacteristic == null) {
            return;
        }
        byte[] bytes;
        try {
            bytes = text.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            return;
        }
        synchronized (mQueue) {
            // A 45-byte text gives the chunks [0,20), [20,40) and [40,45). Only the chunk at
            // offset 40 meets 40+20 >= 45 and so carries the text. For 40 bytes, the chunk at
            // offset 20 already meets 20+20 >= 40. An empty text queues nothing and is never
            // broadcast.
            for (int offset = 0; offset < bytes.length; offset += MAX_PACKET_SIZE) {
                byte[] part = Arrays.copyOfRange(bytes, offset, Math.min(bytes.length, offset + MAX_PACKET_SIZE));
                mQueue.add(new Chunk(part, offset + MAX_PACKET_SIZE >= bytes.length ? text : null));
            }
        }
        // Writes at once if the link is idle; otherwise the chunks wait for the write in flight.
        writeNext();
    }

    private void writeNext() {
        // Local copies, since close() may null the fields from another thread.
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattCharacteristic rx = mRXCharacteristic;
        if (gatt == null || rx == null) {
            return;
        }
        Chunk chunk;
        synchronized (mQueue) {
            if (mBusy || mQueue.isEmpty()) {
                return;
            }
            // Uses peek, not poll: the chunk stays at the head until onCharacteristicWrite removes
            // it, which tells that callback which text has finished.
            chunk = mQueue.peek();
            mBusy = true;
        }
        // Default write type means write with response, so each chunk gets the
        // onCharacteristicWrite that drives the next.
        rx.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        rx.setValue(chunk.bytes);
        // When Android refuses to start the write, no callback will come, so the chunk is dropped
        // and mBusy is cleared here.
        if (!gatt.writeCharacteristic(rx)) {
            synchronized (mQueue) {
                mQueue.remove(chunk);
                mBusy = false;
            }
            broadcastError("write failed", BluetoothGatt.GATT_FAILURE);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Discovery is asked for only after a successful connection; its result arrives in
            // onServicesDiscovered.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastConnectionState(STATE_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Releases the GATT and the queue before the state is broadcast, so a listener
                // that reconnects finds no old connection.
                close();
                // A disconnect that nobody asked for is a lost link.
                broadcastConnectionState(mUserDisconnected ? STATE_DISCONNECTED : STATE_LINK_LOSS);
            } else if (status != BluetoothGatt.GATT_SUCCESS) {
                // Reports other failed state changes but keeps the connection.
                broadcastError("connection state change error", status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                broadcastError("service discovery failed", status);
                return;
            }
            // If the service is missing, mRXCharacteristic keeps the null that close() set, and
            // supported is false.
            BluetoothGattService service = gatt.getService(UART_SERVICE_UUID);
            BluetoothGattCharacteristic tx = null;
            if (service != null) {
                mRXCharacteristic = service.getCharacteristic(UART_RX_CHARACTERISTIC_UUID);
                tx = service.getCharacteristic(UART_TX_CHARACTERISTIC_UUID);
            }
            boolean supported = mRXCharacteristic != null && tx != null;
            if (supported) {
                // Turns on the bike's notifications; writes wait until this is done.
                gatt.setCharacteristicNotification(tx, true);
                BluetoothGattDescriptor descriptor = tx.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    synchronized (mQueue) {
                        // mBusy follows whether the descriptor write started; when true, queued
                        // chunks wait for onDescriptorWrite. If there is no descriptor, mBusy is
                        // left unchanged.
                        mBusy = gatt.writeDescriptor(descriptor);
                    }
                }
            }
            // Broadcast either way, so listeners can tell an unsupported device from a working
            // one.
            Intent intent = new Intent(BROADCAST_SERVICES_DISCOVERED);
            intent.putExtra(EXTRA_SERVICE_PRIMARY, supported);
            broadcast(intent);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                broadcastError("enabling notifications failed", status);
            }
            synchronized (mQueue) {
                // Notification setup has ended whether or not it succeeded, so chunks queued
                // meanwhile now go out.
                mBusy = false;
            }
            writeNext();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Chunk chunk;
            synchronized (mQueue) {
                // Removes the chunk that writeNext peeked. A failed chunk is removed too, and
                // writing goes on with the next one.
                chunk = mQueue.poll();
                mBusy = false;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                broadcastError("write failed", status);
            } else if (chunk != null && chunk.text != null) {
                Intent intent = new Intent(BROADCAST_UART_TX);
                intent.putExtra(EXTRA_DATA, chunk.text);
                broadcast(intent);
            }
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (!UART_TX_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                return;
            }
            byte[] value = characteristic.getValue();
            if (value == null) {
                return;
            }
            try {
                Intent intent = new Intent(BROADCAST_UART_RX);
                // One char per byte, so a 7-byte notification gives a 7-char text and binary
                // values pass unchanged.
                intent.putExtra(EXTRA_DATA, new String(value, CHARSET));
                broadcast(intent);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "cannot decode", e);
            }
        }
    };

    private void broadcastConnectionState(int state) {
        Intent intent = new Intent(BROADCAST_CONNECTION_STATE);
        intent.putExtra(EXTRA_CONNECTION_STATE, state);
        broadcast(intent);
    }

    private void broadcastError(String message, int errorCode) {
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** One write and, on the last write of a text, that text. */
    private static class Chunk {
        final byte[] bytes;
        final String text;

        Chunk(byte[] bytes, String text) {
            this.bytes = bytes;
            this.text = text;
        }
    }
}
