/*
 * Runs a Bluetooth LE firmware update for one device and reports the outcome as the activity
 * result. It uses the update archive already on disk or fetches it with DownLoaderTask, whose
 * listener callbacks return here. Without the REVERSE extra, a command is first written through
 * the UART binder, and the resulting link-loss broadcast starts the scan; with it, the scan starts
 * at once. The scan matches the given address or the same address with its last two groups
 * swapped, and then the archive goes to DfuService. The service's progress and error broadcasts
 * drive the bar, the retries and the finish, with state shared through fields.
 */
package com.valrario.globalapp.ui.device.dfu;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.view.dialog.builder.DialogBuilder;
import com.valrario.globalapp.service.bike.device.dfu.DownLoaderTask;
import com.valrario.globalapp.service.bike.device.dfu.IDfuPacDownLoadListener;
import com.valrario.globalapp.service.bike.device.uart.UARTService;
import com.valrario.globalapp.transport.http.model.response.bike.device.BlueUpdate;
import com.valrario.globalapp.ui.base.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.error.GattError;

public class DfuActivity extends BaseActivity implements IDfuPacDownLoadListener{
    private static final String TAG = DfuActivity.class.getSimpleName();
    /**
     * Intent extra key; when true, the UART command is skipped and the scan starts as soon as the
     * archive is ready.
     */
    public static final String REVERSE = "reverse";

    /**
     * OTA_SEND_CODE and FOR_STABLE are DfuHandler message codes, while EXCEED_RETRY_TIME and
     * UPGRADE_SUCCESS are the result codes the caller receives through setResult.
     */
    public static final int OTA_SEND_CODE = 0;
    public static final int EXCEED_RETRY_TIME = 1;
    public static final int NO_FOUND_TARGET = 2;
    public static final int UPGRADE_SUCCESS = 3;
    public static final int FOR_STABLE = 4;

    private UARTService.UARTBinder mServiceBinder;
    private String mDeviceAddr;
    /**
     * The device address with its last two groups swapped, built by revertAddr and matched by the
     * scan callback as an alternative to mDeviceAddr.
     */
    private String mRevertAddr;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBluetoothDevice;
    private String mDeviceName;
    /**
     * Set by the scan callback when a matching device is seen, and read only when the ten-second
     * window ends, so a scan always runs its full window.
     */
    private boolean mFindTarget;
    /**
     * True while a scan window is open; the timeout runnable checks it, so clearing it in
     * releaseResource turns a pending timeout into a no-op.
     */
    private boolean mIsScanning;
    /**
     * Counts DFU restarts after service error broadcasts: errors seen at counts 0 to 4 restart the
     * upload, and the sixth error, at count 5, gives up.
     */
    private int mRetry;
    /**
     * Counts rescans after empty windows; the first scan plus five rescans means at most six
     * ten-second windows before the activity ends.
     */
    private int mFindTargetTime;
    private DfuHandler mHandler;
    private BlueUpdate mBlueUpdate;
    private ProgressBar mProgressBar;
    private ImageView mCloseBtn;
    private String mFilePath;
    private boolean mIsDfu;
    /**
     * Set when the link-loss message is handled, so link-loss broadcasts after that point schedule
     * no further scan.
     */
    private boolean mLinkLossOccur;
    /**
     * The address that actually matched during the scan, handed to DfuService as the upload
     * target.
     */
    private String mUpgradeAddr;

    DownLoaderTask mDownLoaderTask;
    /**
     * Static, so the pool is created once and shared by every instance of this activity for its
     * downloads.
     */
    private static ExecutorService mThreadPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dfu_layout_activity);
        setSwipeEnable(false);
        init();
    }

    private void init(){
        mHandler = new DfuHandler(this);
        mProgressBar = (ProgressBar) findViewById(R.id.indicate_pb);
        mCloseBtn = (ImageView) findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTips();
            }
        });

        // Its download URL names the local archive file, and it carries the download progress.
        mBlueUpdate = (BlueUpdate) getIntent().getSerializableExtra("dfu");
        mDeviceAddr = getIntent().getStringExtra("addr");
        // The binder travels as a binder ("binder" of the extras), not as a Serializable.
        mServiceBinder = (UARTService.UARTBinder)getIntent().getExtras().getBinder("binder");
        // Unregistered in releaseResource, which every exit path here calls, and in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommonBroadcastReceiver, makeIntentFilter());
        mIsDfu = getIntent().getBooleanExtra(REVERSE, false);

        // isBLEEnabled also stores mBluetoothAdapter, which againScan needs; with Bluetooth off,
        // nothing further starts.
        if (isBLEEnabled()) {
            checkZipExist();
        }
    }

    /**
     * Asks for confirmation before abandoning the update; confirming finishes the screen and
     * releases the receiver, the scan and the service.
     */
    private void showTips(){
        DialogBuilder builder = new DialogBuilder(this);
        builder.setMessage(getResources().getString(R.string.exit_update_tips));
        builder.setCancelable(false);
        builder.setButtonIds(new int[]{R.string.cancel, R.string.sure});
        builder.setType(3);
        builder.setButtonTexts(new String[]{getResources().getString(R.string.cancel), getResources().getString(R.string.sure)});
        builder.setButtonListener(R.string.sure, new DialogBuilder.DialogButtonListener() {
            @Override
            public void onClick() {
                finish();
                releaseResource();
            }
        });
        builder.create().show();
    }

    private void checkZipExist(){
        // The file name is the last path segment of the download URL, kept under the app's
        // external files directory dfu; if that file exists, the download is skipped.
        File file = new File(getExternalFilesDir("dfu"), mBlueUpdate.getDownloadUrl().substring(mBlueUpdate.getDownloadUrl().lastIndexOf(File.separator) + 1));
        Log.e(TAG, "url = " + mBlueUpdate.getDownloadUrl());
        mFilePath = file.getAbsolutePath();
        if (file.exists()){
            // The first 20 marks stand for the download, so a cached archive starts there.
            mProgressBar.setProgress(20);
            // onSuccess runs the same branch after a fresh download.
            if (mIsDfu){
                revertAddr();
                againScan();
            } else {
                // Without REVERSE, the update begins with this UART write; the scan then waits for
                // the link-loss broadcast.
                mServiceBinder.send(otaCommand());
            }
        } else {
            initDownLoad(file);
        }
    }

    /**
     * Builds the command from the byte values below and appends the text 1 and a closing bracket;
     * new String(byte[]) decodes with the platform default charset.
     */
    private String otaCommand(){
        byte array [] = {
                (byte)'[',
                (byte)'\n',
                (byte)'\0',
                (byte)'\1',
                (byte)'\1',
                (byte)'\1'
        };
        String command = new String(array);
        command += "1";
        command += "]";
        return command;

    }

    private void initDownLoad(File file){
        // The task reports back through the listener methods of this activity further down.
        mDownLoaderTask = new DownLoaderTask(mBlueUpdate, file, this);
        mDownLoaderTask.setListener(this);
        if (mThreadPool == null){
            mThreadPool = Executors.newFixedThreadPool(5);
        }
        // From Honeycomb on, executeOnExecutor runs the task on the shared pool, so it does not
        // queue behind other AsyncTasks on the default serial executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mDownLoaderTask.execute();
        } else {
            mDownLoaderTask.executeOnExecutor(mThreadPool);
        }
    }

    /**
     * Covers UART connection, error and data actions plus DfuBaseService progress and errors; it
     * is static because it reads no instance state.
     */
    private static IntentFilter makeIntentFilter(){
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("no.nordicsemi.android.nrftoolbox.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("no.nordicsemi.android.nrftoolbox.BROADCAST_ERROR");
        intentFilter.addAction("no.nordicsemi.android.nrftoolbox.uart.BROADCAST_UART_RX");
        intentFilter.addAction("no.nordicsemi.android.nrftoolbox.uart.BROADCAST_UART_TX");
        intentFilter.addAction(DfuBaseService.BROADCAST_PROGRESS);
        intentFilter.addAction(DfuBaseService.BROADCAST_ERROR);
        return intentFilter;
    }

    private void upgrade(BluetoothDevice bluetoothDevice){
        // Takes the name from the device the scan matched, then starts the service.
        mDeviceName = bluetoothDevice.getName();
        upload();
    }

    // Swaps the last two bytes of the device address
    private void revertAddr(){
        // Expects six colon-separated groups; a:b:c:d:e:f becomes a:b:c:d:f:e.
        String array [] = mDeviceAddr.split(":");
        StringBuilder builder = new StringBuilder();
        builder.append(array[0])
                .append(":")
                .append(array[1])
                .append(":")
                .append(array[2])
                .append(":")
                .append(array[3])
                .append(":")
                .append(array[5])
                .append(":")
                .append(array[4]);
        mRevertAddr = builder.toString();
        Log.e(TAG, "address = " + mRevertAddr);
    }

    /**
     * Opens a ten-second LE scan window on the adapter stored by isBLEEnabled. When the window
     * closes, a match starts the upload; otherwise the scan repeats until mFindTargetTime exceeds
     * 4, and then the activity ends with EXCEED_RETRY_TIME.
     */
    private void againScan(){
        mBluetoothAdapter.startLeScan(mLEScanCallback);
        mIsScanning = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If releaseResource has already closed the window, it has cleared the flag, so
                // nothing happens here.
                if (mIsScanning){
                    mIsScanning = false;
                    stopScan();
                    if (mFindTarget){
                        upgrade(mBluetoothDevice);
                        Log.e(TAG, "upgrade begin");
                        // Reset so that a later window does not reuse a stale match.
                        mFindTarget = false;
                    } else {
                        if (mFindTargetTime > 4){
                            mFindTargetTime = 0;
                            Log.e(TAG, "抱歉,真的没有找到目标设备,等待设备重启");
                            setResult(EXCEED_RETRY_TIME);
                            finish();
                            releaseResource();
                        } else {
                            Log.e(TAG, "没有找到目标设备");
                            againScan();
                            // Incremented after the new window opens; it still takes effect before
                            // that window closes, because both run on the main looper.
                            mFindTargetTime++;
                        }
                    }
                }
            }
        }, 10000);
    }

    private void stopScan(){
        mBluetoothAdapter.stopLeScan(mLEScanCallback);
    }

    /**
     * Waits 500 ms, then hands over to DfuHandler, which swaps the address and starts scanning.
     */
    private void onLinklossOccur(){
        if (!mLinkLossOccur) {
            mHandler.sendEmptyMessageDelayed(OTA_SEND_CODE, 500);
            Log.e(TAG, "link loss");
        }
    }

    /**
     * Releases first so that no further broadcasts arrive, sets UPGRADE_SUCCESS, and finishes two
     * seconds later through FOR_STABLE.
     */
    private void onTransferCompleted(){
        releaseResource();
        setResult(UPGRADE_SUCCESS);
        mHandler.sendEmptyMessageDelayed(FOR_STABLE, 2000);
    }

    public void upload() {
        final Intent service = new Intent(this, DfuService.class);
        // The address that matched, either the original or the swapped one, is the one the service
        // connects to.
        service.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, mUpgradeAddr);
        service.putExtra(DfuBaseService.EXTRA_DEVICE_NAME, mDeviceName);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/zip");
        service.putExtra(DfuBaseService.EXTRA_FILE_TYPE, 0);
        service.putExtra(DfuBaseService.EXTRA_FILE_PATH, mFilePath);
        // The archive is passed by path as a zip file, and the bond is not kept.
        service.putExtra(DfuBaseService.EXTRA_KEEP_BOND, false);

        startService(service);
        Log.e(TAG, "start service");
    }

    /**
     * Stops the service, then cancels its notification 200 ms later.
     */
    private void closeService(){
        stopService(new Intent(this, DfuService.class));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(DfuBaseService.NOTIFICATION_ID);
            }
        }, 200);
    }

    private void onError(String message, int errorCode) {
        // Only logs; UART errors neither stop nor retry the update.
        Log.e(TAG, message + "\r" + errorCode);
    }

    /**
     * Runs for each advertisement seen during a window. A device whose address equals mDeviceAddr
     * or its swapped form becomes the target used when the window closes.
     */
    private final BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            if (device != null) {
                mDeviceName = device.getName();
                if (!TextUtils.isEmpty(mDeviceAddr) && mDeviceAddr.equals(device.getAddress())){
                    mUpgradeAddr = mDeviceAddr;
                    mFindTarget = true;
                    mBluetoothDevice = device;
                } else if (!TextUtils.isEmpty(mRevertAddr) && mRevertAddr.equals(device.getAddress())){
                    mUpgradeAddr = mRevertAddr;
                    mBluetoothDevice = device;
                    mFindTarget = true;
                }
            }
        }
    };

    private final BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals("no.nordicsemi.android.nrftoolbox.BROADCAST_CONNECTION_STATE")) {
                final int state = intent.getIntExtra("no.nordicsemi.android.nrftoolbox.EXTRA_CONNECTION_STATE", 0);
                // Connection state -1 counts as link loss; every other state is ignored.
                switch (state) {
                    case -1:
                        // link loss
                        onLinklossOccur();
                        break;
                    default:
                        break;
                }
            } else if (action.equals("no.nordicsemi.android.nrftoolbox.BROADCAST_ERROR")) {
                final String error = intent.getStringExtra("no.nordicsemi.android.nrftoolbox.EXTRA_ERROR_MESSAGE");
                final int code = intent.getIntExtra("no.nordicsemi.android.nrftoolbox.EXTRA_ERROR_CODE", 0);
                onError(error, code);
            } else if (action.equals("no.nordicsemi.android.nrftoolbox.uart.BROADCAST_UART_RX")) {
                final String data = intent.getStringExtra("no.nordicsemi.android.nrftoolbox.uart.EXTRA_DATA");
                if (data.equals("ota\n")) {
                }
            } else if (action.equals("no.nordicsemi.android.nrftoolbox.uart.BROADCAST_UART_TX")) {

            } else if (action.equals(DfuBaseService.BROADCAST_PROGRESS)) {
                // EXTRA_DATA holds either one of the named state codes below or a percentage.
                final int progress = intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0);
                switch (progress) {
                    case DfuBaseService.PROGRESS_CONNECTING:
                        Log.e(TAG, "PROGRESS_CONNECTING");
                        break;
                    case DfuBaseService.PROGRESS_STARTING:
                        Log.e(TAG, "PROGRESS_STARTING");
                        break;
                    case DfuBaseService.PROGRESS_ENABLING_DFU_MODE:
                        Log.e(TAG, "PROGRESS_ENABLING_DFU_MODE");
                        break;
                    case DfuBaseService.PROGRESS_VALIDATING:
                        Log.e(TAG, "PROGRESS_VALIDATING");
                        break;
                    case DfuBaseService.PROGRESS_DISCONNECTING:
                        Log.e(TAG, "PROGRESS_DISCONNECTING");
                        break;
                    case DfuBaseService.PROGRESS_COMPLETED:
                        // transfer completed
                        closeService();
                        mRetry = -1;
                        onTransferCompleted();
                        break;
                    case DfuBaseService.PROGRESS_ABORTED:
                        break;
                    default:
                        // A percentage p fills the remaining 80 marks as p / 1.25 + 20, so 0 shows
                        // 20, 50 shows 60 and 100 shows 100.
                        mProgressBar.setIndeterminate(false);
                        mProgressBar.setProgress((int) (progress / 1.25 + 20));
                        Log.e(TAG, (int) (progress / 1.25 + 20) + "");
                        break;
                }
            } else if (action.equals(DfuBaseService.BROADCAST_ERROR)) {
                final int error = intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0);
                final int errorType = intent.getIntExtra(DfuBaseService.EXTRA_ERROR_TYPE, 0);
                // Communication-state errors are decoded as connection errors, and all others
                // through the general GATT table.
                final boolean connectionError = errorType == DfuBaseService.ERROR_TYPE_COMMUNICATION_STATE;
                if (connectionError)
                    Log.e(TAG, "Upload failed: " + GattError.parseConnectionError(error));
                else
                    Log.e(TAG, "Upload failed: " + GattError.parse(error));

                // Five restarts are allowed; the sixth error ends the activity with
                // EXCEED_RETRY_TIME.
                if (mRetry > 4) {
                    mRetry = 0;
                    DfuActivity.this.setResult(EXCEED_RETRY_TIME);
                    finish();
                    releaseResource();
                } else {
                    closeService();
                    upload();
                    mRetry++;
                }

                // On both branches, the DFU notification is cancelled 200 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(DfuBaseService.NOTIFICATION_ID);
                    }
                }, 200);
            }
        }
    };

    /**
     * Holds the activity weakly, so pending delayed messages do not keep it from being collected;
     * messages that arrive after that are dropped.
     */
    private static class DfuHandler extends Handler {
        private final WeakReference<DfuActivity> activityRef;

        public DfuHandler(DfuActivity activity) {
            activityRef = new WeakReference<DfuActivity>(activity);
        }

        @Override
        public void handleMessage(final Message message) {
            super.handleMessage(message);
            if (activityRef.get() != null) {
                switch (message.what) {
                    case OTA_SEND_CODE:
                        // Handles link loss after the UART command: from here the device is looked
                        // for under either address.
                        activityRef.get().mLinkLossOccur = true;
                        activityRef.get().revertAddr();
                        activityRef.get().againScan();
                        break;
                    case FOR_STABLE:
                        activityRef.get().finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onFailed(String failMsg) {

    }

    @Override
    public void onSuccess(String filePath, BlueUpdate blueUpdate) {
        mBlueUpdate.setIsDownLoad(true);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(20);
        if (mIsDfu){
            revertAddr();
            againScan();
        } else {
            mServiceBinder.send(otaCommand());
        }
    }

    @Override
    public void progress() {
        // Shows download progress at a fifth of its value, against the maximum that beginDownLoad
        // set.
        mProgressBar.setProgress(mBlueUpdate.getProgress() / 5);
    }

    @Override
    public void beginDownLoad() {
        mProgressBar.setMax(mBlueUpdate.getMax());
    }

    @Override
    public void cancelDownLoad(String tips) {

    }

    /**
     * Also stores the adapter for scanning; it returns false when there is no adapter or Bluetooth
     * is off.
     */
    protected boolean isBLEEnabled() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and releaseResource then stops any scan and the service.
        super.onBackPressed();
        releaseResource();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also covers destruction that does not pass through releaseResource.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommonBroadcastReceiver);
    }

    private void releaseResource(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommonBroadcastReceiver);
        // A scan still running, or one the link loss is about to start, ends with the screen.
        mHandler.removeMessages(OTA_SEND_CODE);
        if (mIsScanning) {
            mIsScanning = false;
            stopScan();
        }
        // Stops DfuService whether or not an upload was started.
        closeService();
    }
}
