// Stand-in for the Nordic DFU library's DfuBaseService. The library is served
// (no.nordicsemi.android:dfu:2.3.0) and has the members DfuService and DfuActivity name, but it
// sends its broadcasts through androidx's LocalBroadcastManager while DfuActivity listens through
// the support library's (android.support.v4.content.LocalBroadcastManager), so its progress would
// never arrive; it also needs a real Bluetooth LE target. Written from DfuService and DfuActivity:
// an IntentService that "transfers" the firmware file named by EXTRA_FILE_PATH. It reads the file,
// and sends through the support LocalBroadcastManager the BROADCAST_PROGRESS sequence DfuActivity
// reads (EXTRA_DATA: CONNECTING, STARTING, then each percent 0..100 as the bytes are read,
// VALIDATING, DISCONNECTING, COMPLETED), or BROADCAST_ERROR (EXTRA_DATA = ERROR_FILE_*,
// EXTRA_ERROR_TYPE = ERROR_TYPE_OTHER) if the file is missing, empty or unreadable; ABORTED if the
// service is destroyed mid-way. No device is reached. It shows notification NOTIFICATION_ID
// (the 283 DfuActivity cancels), opening getNotificationTarget(). Tests read lastFilePath,
// lastDeviceAddress, lastBytesSent and transfers; under Robolectric,
// Robolectric.buildIntentService(DfuService.class, intent).create().handleIntent() runs it.
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class DfuBaseService extends IntentService {

    public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_DEVICE_NAME    = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME";
    public static final String EXTRA_MIME_TYPE      = "no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE";
    public static final String EXTRA_FILE_TYPE      = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE";
    public static final String EXTRA_FILE_PATH      = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
    public static final String EXTRA_KEEP_BOND      = "no.nordicsemi.android.dfu.extra.EXTRA_KEEP_BOND";
    public static final String EXTRA_DATA           = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";
    public static final String EXTRA_ERROR_TYPE     = "no.nordicsemi.android.dfu.extra.EXTRA_ERROR_TYPE";

    public static final String BROADCAST_PROGRESS   = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
    public static final String BROADCAST_ERROR      = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";

    /** EXTRA_DATA values of BROADCAST_PROGRESS other than a percent (as DfuActivity reads them). */
    public static final int PROGRESS_CONNECTING        = -1;
    public static final int PROGRESS_STARTING          = -2;
    public static final int PROGRESS_ENABLING_DFU_MODE = -3;
    public static final int PROGRESS_VALIDATING        = -4;
    public static final int PROGRESS_DISCONNECTING     = -5;
    public static final int PROGRESS_COMPLETED         = -6;
    public static final int PROGRESS_ABORTED           = -7;

    /** EXTRA_ERROR_TYPE values: DfuActivity treats 1 as a connection error. */
    public static final int ERROR_TYPE_OTHER            = 0;
    public static final int ERROR_TYPE_COMMUNICATION_STATE = 1;

    /** EXTRA_DATA values of BROADCAST_ERROR sent by this stand-in. */
    public static final int ERROR_FILE_NOT_FOUND    = 0x1001;
    public static final int ERROR_FILE_IO_EXCEPTION = 0x1002;
    public static final int ERROR_FILE_EMPTY        = 0x1003;

    public static final int NOTIFICATION_ID = 283;

    private static final String CHANNEL_ID = "dfu";
    private static final int    CHUNK      = 20;

    public static volatile String lastFilePath;
    public static volatile String lastDeviceAddress;
    public static volatile long   lastBytesSent;
    /** Transfers that reached COMPLETED. */
    public static volatile int    transfers;

    private volatile boolean destroyed;

    public DfuBaseService() {
        super("DfuBaseService");
    }

    /** The activity the DFU notification opens. */
    protected abstract Class<? extends Activity> getNotificationTarget();

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String path = intent.getStringExtra(EXTRA_FILE_PATH);
        String address = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        lastFilePath = path;
        lastDeviceAddress = address;
        lastBytesSent = 0;
        notifyState(address, "Connecting…");

        progress(address, PROGRESS_CONNECTING);
        File file = path != null ? new File(path) : null;
        if (file == null || !file.isFile()) {
            error(address, ERROR_FILE_NOT_FOUND);
            return;
        }
        long size = file.length();
        if (size <= 0) {
            error(address, ERROR_FILE_EMPTY);
            return;
        }
        progress(address, PROGRESS_STARTING);
        notifyState(address, "Uploading…");

        long sent = 0;
        int percent = -1;
        byte[] buffer = new byte[CHUNK];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (destroyed) {
                    progress(address, PROGRESS_ABORTED);
                    return;
                }
                sent += read;
                lastBytesSent = sent;
                int now = (int) (sent * 100 / size);
                if (now != percent) {
                    if (percent < 0 && now > 0) {
                        progress(address, 0);
                    }
                    percent = now;
                    progress(address, percent);
                }
            }
        } catch (IOException e) {
            error(address, ERROR_FILE_IO_EXCEPTION);
            return;
        }
        progress(address, PROGRESS_VALIDATING);
        progress(address, PROGRESS_DISCONNECTING);
        transfers++;
        progress(address, PROGRESS_COMPLETED);
        notifyState(address, "Done");
    }

    private void progress(String address, int value) {
        Intent broadcast = new Intent(BROADCAST_PROGRESS);
        broadcast.putExtra(EXTRA_DATA, value);
        broadcast.putExtra(EXTRA_DEVICE_ADDRESS, address);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    private void error(String address, int code) {
        Intent broadcast = new Intent(BROADCAST_ERROR);
        broadcast.putExtra(EXTRA_DATA, code);
        broadcast.putExtra(EXTRA_ERROR_TYPE, ERROR_TYPE_OTHER);
        broadcast.putExtra(EXTRA_DEVICE_ADDRESS, address);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        notifyState(address, "Failed");
    }

    private void notifyState(String address, String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "DFU", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent open = new Intent(this, getNotificationTarget());
        open.putExtra(EXTRA_DEVICE_ADDRESS, address);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        builder.setSmallIcon(android.R.drawable.stat_sys_upload)
               .setContentTitle("DFU " + (address != null ? address : ""))
               .setContentText(text)
               .setContentIntent(PendingIntent.getActivity(this, 0, open, flags));
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
