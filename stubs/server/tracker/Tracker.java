package tracker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in of the bike's BLE tracker, played under Robolectric's Bluetooth shadows (it lives with
 * the test sources because it needs them). While in reach it advertises once a second to every LE
 * scan of the phone's adapter; a GATT connection to its address gets the Nordic UART service. Each
 * write of the phone is one command, answered by notifications of at most 20 bytes, on the main
 * looper as a real link's callbacks would arrive:
 * <pre>
 *   [ 09 00 08 01 01 code ]    auth     → [ 09 00 len 01 01 "1" ] (code right) or "0"
 *   [ 08 00 08 01 01 code ]    set code → [ 08 00 len 01 01 "ok" ]
 *   querytimez / timezHHHMM,   zone     → tz:minutes
 *   synctm,HHmmssYYMMDD,       clock    → sync:HHmmssYYMMDD
 *   readdata                   points   → each point as [{31 bytes LE}] over two notifications, then [{rf}]
 * </pre>
 * A point (version, YY MM DD hh mm ss, lat, lng as doubles, altitude and speed as int16, mileage
 * as int32) is handed over once: readdata empties the tracker. Like the device, it escapes no
 * byte: the frames are told apart by their first and last bytes only.
 */
public final class Tracker {

    public static final UUID UART_SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID UART_RX = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID UART_TX = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int NOTIFICATION = 20;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private String authCode;
    private int zoneMinutes;
    private final List<byte[]> points = new ArrayList<byte[]>();
    private boolean inReach;
    private BluetoothGatt link;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic tx;

    /** A tracker with that address (12 hex digits, with or without colons) and auth code, zone UTC. */
    public Tracker(String address, String authCode) {
        String hex = address.replace(":", "").toUpperCase();
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                hex.replaceAll("(..)(?!$)", "$1:"));
        this.authCode = authCode;
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setGattConnectionInterceptor(this::onConnect);
    }

    /** Sets the tracker's own time zone, in minutes east of UTC. */
    public Tracker zone(int minutes) {
        zoneMinutes = minutes;
        return this;
    }

    public int zone() {
        return zoneMinutes;
    }

    /** Records a ride point; time is "yyyy-MM-dd HH:mm:ss". */
    public Tracker addPoint(String time, double lat, double lng, int altitude, int speed, int mileage) {
        int[] t = Arrays.stream(time.split("[- :]")).mapToInt(Integer::parseInt).toArray();
        ByteBuffer b = ByteBuffer.allocate(31).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 1).put((byte) (t[0] % 100)).put((byte) t[1]).put((byte) t[2]).put((byte) t[3])
                .put((byte) t[4]).put((byte) t[5]);
        b.putDouble(lat).putDouble(lng).putShort((short) altitude).putShort((short) speed).putInt(mileage);
        points.add(b.array());
        return this;
    }

    /** Points not yet read by the phone. */
    public int points() {
        return points.size();
    }

    /** Comes into reach (advertising) or leaves it (a link it has drops). */
    public void inReach(boolean reach) {
        if (reach && !inReach) {
            handler.post(advertise);
        }
        inReach = reach;
        if (!reach && link != null) {
            ShadowBluetoothGatt shadow = Shadow.extract(link);
            shadow.notifyDisconnection(device.getAddress());
        }
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (!inReach) {
                return;
            }
            ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(adapter.getLeScanCallbacks())) {
                scan.onLeScan(device, -60, new byte[0]);
            }
            handler.postDelayed(this, 1000);
        }
    };

    /** A phone's connectGatt: the UART service is offered and, in reach, the link comes up. */
    private void onConnect(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = Shadow.extract(g);
        BluetoothGattService service = new BluetoothGattService(UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UART_RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UART_TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        // The shadow calls back at once, inside the phone's call; a real link answers later.
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == link) {
                    link = null;
                }
                handler.post(() -> app.onConnectionStateChange(gatt, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                handler.post(() -> app.onServicesDiscovered(gatt, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                handler.post(() -> app.onDescriptorWrite(gatt, descriptor, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                if (UART_RX.equals(c.getUuid())) {
                    final byte[] command = c.getValue().clone();
                    handler.post(() -> answer(command));
                }
                handler.post(() -> app.onCharacteristicWrite(gatt, c, status));
            }
        });
        if (inReach) {
            link = g;
            phone = app;
            tx = notify;
            shadow.notifyConnection(device.getAddress());
        }
    }

    private void answer(byte[] command) {
        String text = new String(command, StandardCharsets.ISO_8859_1);
        if (command.length > 7 && command[0] == '[' && command[command.length - 1] == ']') {
            String code = text.substring(6, text.length() - 1);
            if (command[1] == 9) {
                frame(9, code.equals(authCode) ? "1" : "0");
            } else if (command[1] == 8) {
                authCode = code;
                frame(8, "ok");
            }
        } else if (text.equals("querytimez")) {
            notify(("tz:" + zoneMinutes).getBytes(StandardCharsets.ISO_8859_1));
        } else if (text.matches("timez-?\\d{4,5},")) {
            int hours = Integer.parseInt(text.substring(5, text.length() - 3));
            zoneMinutes = hours * 60 + Integer.parseInt(text.substring(text.length() - 3, text.length() - 1));
            notify(("tz:" + zoneMinutes).getBytes(StandardCharsets.ISO_8859_1));
        } else if (text.matches("synctm,\\d{12},")) {
            notify(("sync:" + text.substring(7, 19)).getBytes(StandardCharsets.ISO_8859_1));
        } else if (text.equals("readdata")) {
            for (byte[] point : points) {
                ByteArrayOutputStream payload = new ByteArrayOutputStream();
                payload.write('{');
                payload.write(point, 0, point.length);
                payload.write('}');
                byte[] all = payload.toByteArray();
                for (int i = 0; i < all.length; i += NOTIFICATION - 2) {
                    chunk(Arrays.copyOfRange(all, i, Math.min(all.length, i + NOTIFICATION - 2)));
                }
            }
            points.clear();
            chunk("{rf}".getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /** A reply to a command: [ cmd 00 len 01 01 payload ]. */
    private void frame(int cmd, String payload) {
        byte[] p = payload.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('[');
        out.write(cmd);
        out.write(0);
        out.write(p.length);
        out.write(1);
        out.write(1);
        out.write(p, 0, p.length);
        out.write(']');
        notify(out.toByteArray());
    }

    private void chunk(byte[] part) {
        byte[] framed = new byte[part.length + 2];
        framed[0] = '[';
        System.arraycopy(part, 0, framed, 1, part.length);
        framed[framed.length - 1] = ']';
        notify(framed);
    }

    private void notify(byte[] value) {
        if (link == null) {
            return;
        }
        tx.setValue(value);
        phone.onCharacteristicChanged(link, tx);
    }
}
