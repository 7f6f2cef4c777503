/*
 * Runs one Bluetooth LE sync session for a device whose MAC, auth code and IMEI arrive as intent
 * extras, and shows its progress on screen and in a notification. Control passes from a scan, to
 * starting UARTService, to broadcasts from that service that drive authorization, a time-zone
 * check, a clock sync and a data read. Each command arms a timeout message on mHandler that the
 * matching reply removes. Received track records are logged to a file and saved to the local
 * database, then read back in groups of 1000 and uploaded, and each uploaded group is deleted.
 * mBleStatus decides whether leaving the screen finishes the activity or only moves it to the
 * back.
 */
package com.valrario.globalapp.ui.main;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.view.dialog.builder.ToastDialogBuilder;
import com.valrario.globalapp.component.view.dialog.view.toast.ToastType;
import com.valrario.globalapp.component.view.toptitle.TopTitleView;
import com.valrario.globalapp.persistence.PersistenceManager;
import com.valrario.globalapp.persistence.db.spots.BleSpotsDao;
import com.valrario.globalapp.persistence.db.spots.BleSpotsEntity;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.HttpCommonService;
import com.valrario.globalapp.service.base.listener.HttpCallbackListener;
import com.valrario.globalapp.service.bike.device.uart.UARTService;
import com.valrario.globalapp.service.bike.device.utils.X3Packet;
import com.valrario.globalapp.transport.ble.util.BleConnectUtils;
import com.valrario.globalapp.transport.http.model.request.ble.BleSpotUploadRequest;
import com.valrario.globalapp.transport.http.model.request.ble.Route;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.ui.base.BaseActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Ble数据同步页
 *
 */
@SuppressWarnings("deprecation")
public class BleSyncActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Raw address from the "mac" extra, expected as twelve hex characters without separators;
     * onCreate derives mDeviceAddr from it.
     */
    private String mBleAddr;
    private String sn;
    /**
     * initBleConnect does nothing unless both this value and mDeviceAddr are non-empty; it is the
     * argument of the get and set authorization commands.
     */
    private String mBleAuthCode;
    private TopTitleView mTopView;
    private TextView mBleSyncPercent;
    private TextView mBleConnectState;
    private TextView mBleSyncTime;
    private RelativeLayout mSyncControlbtn;
    private TextView mSyncControlTxt;
    private static final String TAG = BleSyncActivity.class.getSimpleName();
    private ProfileDetailDao mProfileDetailDao;
    private AnimationDrawable mAnimaton;
    /**
     * no device Disconnect
     */
    private static final int STATE_LINK_LOSS = -1;
    /**
     * Values -1 through 3 are compared directly with the connection-state extra of the service
     * broadcast, so they must keep these numbers; 4 to 6 are set only by this activity.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_DISCONNECTING = 3;
    private static final int STATE_SYNCING = 4;
    private static final int STATE_SYNCSUCCESS = 5;
    private static final int STATE_SYNCFAILED = 6;
    /**
     * Starts as STATE_LINK_LOSS and is written both from the connection-state broadcast and by the
     * local sync steps. Only STATE_SYNCSUCCESS, STATE_SYNCFAILED and STATE_DISCONNECTED let the
     * back key, the hide button and the control button end the activity or retry; any other value
     * keeps the session running.
     */
    private int mBleStatus = STATE_LINK_LOSS;
    private int mPairScan;
    /**
     * Non-null only while bound to UARTService; synTime, setTimeZone, queryTimeZone,
     * readTrackClick and the AUTHORIZE_CODE handler check it and send nothing when it is null.
     */
    private UARTService.UARTBinder mServiceBinder;
    private static final int ENABLE_BT_REQ = 0;
    /**
     * Assigned in isBLEEnabled, which runs before scan on every path into initializeBle, so scan
     * uses an adapter already found enabled.
     */
    protected BluetoothAdapter mBluetoothAdapter;
    /**
     * Limit for finding the device: BLE_SCAN_CODE fires after 20000 ms unless the scan callback
     * sees the address first.
     */
    private static final int BLE_SCAN_TIMEOUT = 20 * 1000;
    /**
     * Wait of 10000 ms for each device reply; the scan is also stopped after this delay.
     */
    private static final int BLE_RESPONSE_TIMEOUT = 10 * 1000;
    /**
     * mIsScanning lets the scan-stop runnable act once; mCommonRegister is true from receiver
     * registration and binding until releaseResource undoes both.
     */
    private boolean mIsScanning,mCommonRegister;
    private Runnable mRunnable;
    /**
     * Set by the scan callback when the wanted address is seen; the scan-stop runnable reads it
     * and resets it.
     */
    private boolean mFind;
    // timeout codes
    private static final int BLE_CONNECT_TIMEOUT_CODE = 4;
    /**
     * What values for mHandler messages. They and AUTHORIZE_CODE (3) must stay distinct, because
     * removeMessages cancels by this value alone.
     */
    private static final int BLE_AUTHORIZE_TIMEOUT_CODE = 5;
    private static final int BLE_SETTIMEZONE_TIMEOUT_CODE = 6;
    private static final int BLE_QUERYTIMEZONE_TIMEOUT_CODE = 7;
    private static final int BLE_SYNCTIME_TIMEOUT_CODE = 8;
    private static final int BLE_SYNCSPOT_TIMEOUT_CODE = 9;
    private static final int BLE_SET_AUTHORIZE_CODE = 10;
    private static final int BLE_GET_AUTHORIZE_CODE = 11;
    private static final int BLE_PROGRESS_CODE = 12;
    private static final int BLE_NODATA_CODE = 13;
    private static final int BLE_SCAN_CODE = 14;
    private Thread imitateThread;
    /**
     * Displayed progress in percent, written by the progress thread and read on the main thread
     * when BLE_PROGRESS_CODE arrives, hence volatile.
     */
    private volatile int progress = 0;
    /**
     * Becomes true once the device reports authorization; until then handlerReceive passes every
     * reply that is not a time-zone reply to parseResult.
     */
    private boolean mIsAurh = false;
    /**
     * One parser kept for the whole transfer; after each received string handlerReceive asks it
     * whether the transfer is finished.
     */
    private X3Packet trackPacket = X3Packet.create();
    /**
     * Routes received during this activity's life; a route equal to one already listed is not
     * saved again. The list is never cleared.
     */
    private ArrayList<Route> mSpots = new ArrayList<Route>();
    private HttpCommonService service;
    private BleSpotsDao mBleSpotsDao;
    /**
     * Stored spots read back in groups of up to 1000; a group is removed when its upload succeeds,
     * so an empty list means every group was uploaded.
     */
    private ArrayList<ArrayList<BleSpotsEntity>> mList;
    /**
     * Groups still to upload; querySpots sets it and each successful upload lowers it by one.
     */
    private int mGroup = 0;
    private String mDeviceAddr = null;
    /**
     * Counts every parsed route, duplicates included, for the notification text.
     */
    private int mSpotsCount;
    private NotificationCompat.Builder mNotifyBuilder;
    private NotificationManager mManager;
    /**
     * Fixed notification id, so each notify call replaces the same notification and cancel removes
     * it.
     */
    private int notifyID = 700;
    /**
     * True from the first parsed packet until the transfer finishes or stopHeaderAnim resets the
     * session.
     */
    private boolean mTransport = false;
    /**
     * Value of the "imei" extra; it is the device key for counting, reading and deleting stored
     * spots and is sent with each upload.
     */
    private String mDefaultDevice;
    /**
     * Group count when uploading starts; it is the divisor for mPercent.
     */
    private int mUploadCount = 0;
    private int mPercent = 0;
    /**
     * Keeps the progress thread looping; clearing it ends the loop at its next check.
     */
    private volatile boolean mProThreadIsRun = false;
    // device connection

    private static final int AUTHORIZE_CODE = 0x03;
    /**
     * AUTHORIZE_CODE is also a handler what value; it sends the authorization request one second
     * after services are discovered.
     */
    private static final int CAN_SEND_CMD = 0x02;

    // activity requests
    private static final int DFU_REQ = 1;
    /** 同步广播*/
    public static final String BROADCAST_SYNC_SUCCESS = "com.valrario.globalapp.sync.success";
    /**
     * These actions go out through sendBroadcast, so they reach receivers outside this activity;
     * none of them is received here.
     */
    public static final String BROADCAST_SYNC_FAILED = "com.valrario.globalapp.sync.failed";
    public static final String BROADCAST_SYNC_END = "com.valrario.globalapp.sync.end";
    public static final String BROADCAST_CONNECTION_START = "com.valrario.globalapp.connection.start";
    public static final String BROADCAST_CONNECTION_SUCCESS = "com.valrario.globalapp.connection.success";
    public static final String BROADCAST_CONNECTION_FAILED = "com.valrario.globalapp.connection.failed";
    public static final String BROADCAST_UPLOAD_FAILED = "com.valrario.globalapp.upload.failed";
	/**记录x4输出文件*/
	private FileWriter x4writer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ble_sync_layout_acitivity);
        mBleAddr = getIntent().getStringExtra("mac");
        mBleAuthCode = getIntent().getStringExtra("authcode");
        mDefaultDevice = getIntent().getStringExtra("imei");
        mTopView = (TopTitleView) findViewById(R.id.top_title_view);
        mBleSyncPercent = (TextView) findViewById(R.id.sync_percent_txt);
        mBleConnectState = (TextView) findViewById(R.id.connect_status_txt);
        mBleSyncTime = (TextView) findViewById(R.id.sync_oldtime_txt);
        mSyncControlbtn = (RelativeLayout) findViewById(R.id.btn_control);
        mSyncControlTxt = (TextView) findViewById(R.id.ble_control_txt);
        mSyncControlbtn.setOnClickListener(this);
        ImageView imageView = (ImageView) findViewById(R.id.warning);
        imageView.setImageResource(R.drawable.ble_sync_anim);
        mAnimaton = (AnimationDrawable) imageView.getDrawable();
        mAnimaton.start();
        // The hide button ends a finished or failed session and otherwise moves the task to the
        // back, so a running sync continues.
        mTopView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	uMengEvent("Blesync_detail_hide_btn");
                if(mBleStatus == STATE_SYNCSUCCESS || mBleStatus == STATE_SYNCFAILED || mBleStatus == STATE_DISCONNECTED){
                	finish();
                    overridePendingTransition(0, R.anim.alpha_out_from_top);
                }else{
                	moveTaskToBack(true);
                    overridePendingTransition(0, R.anim.alpha_out_from_top);
                }
            }
        });

        // The notification shows how many spots were received during a transfer and is cancelled
        // when the transfer ends or a packet yields no route.
        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.share_icon)
                .setContentTitle("700Bike")
                .setContentText("You've received new messages.")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.icon));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valrario.bike.device");
        mProfileDetailDao = ProfileDetailDao.getInstance(this);
        // Shows the last sync time and the initial connecting texts before any connection attempt.
        releaseBLESyncUI();
        // auth code是发送同步指令的凭证
        if (mBleAddr != null && !"".equals(mBleAddr)) {
            // Inserts a colon after every two characters, so "A1B2C3D4E5F6" becomes
            // "A1:B2:C3:D4:E5:F6". The raw address must have at least 12 characters. The scan
            // callback compares the result with equals, so letter case must match the address the
            // scan reports.
            mDeviceAddr = String.format("%s:%s:%s:%s:%s:%s",mBleAddr.substring(0, 2),mBleAddr.substring(2, 4),mBleAddr.substring(4, 6),mBleAddr.substring(6, 8),mBleAddr.substring(8, 10),mBleAddr.substring(10, 12));
            // Both flags are still false at creation, so a new activity always tries to connect
            // here.
            if (!mCommonRegister && !mTransport) {
                initBleConnect();
            }
        }
		// The route log is opened even when no address was given, and it stays open until
		// onDestroy.
		initFile();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         // A first back press ends a finished or failed session and otherwise moves the task to
         // the back, leaving the sync running.
         if (keyCode == KeyEvent.KEYCODE_BACK  
                   && event.getRepeatCount() == 0) {
        	// Back-key repeats are consumed as well; other keys go to the default handling.
        	if(mBleStatus == STATE_SYNCSUCCESS || mBleStatus == STATE_SYNCFAILED || mBleStatus == STATE_DISCONNECTED){
            	finish();
                overridePendingTransition(0, R.anim.alpha_out_from_top);
            }else{
            	moveTaskToBack(true);
                overridePendingTransition(0, R.anim.alpha_out_from_top);
            }
        }  
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);  
    }  

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The animation reference is nulled here, so nothing may touch it after destruction.
        mAnimaton.stop();
        mAnimaton = null;
        // Unbinds, unregisters and stops the scan in case a session is still running when the
        // activity goes away.
        releaseResource();
        releaseBLESyncUI();
        // Closes the route log opened by initFile; if opening failed, the writer is null and there
        // is nothing to close.
        if (x4writer != null) {
            try {
                x4writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initBleConnect() {
        // Both the formatted address and the auth code must be non-empty; otherwise no connection
        // is attempted and the screen keeps its connecting texts.
        if (mDeviceAddr != null && !"".equals(mDeviceAddr) && mBleAuthCode != null && !"".equals(mBleAuthCode)) {
            initBlue();
        }
    }

    /**
     * 检查BLE以及蓝牙功能模块是否开启
     */
    private void initBlue(){
    	  // If ensureBLEExists returns false, nothing further happens on this path.
    	  if(BleConnectUtils.ensureBLEExists(this)){ //检测硬件
    		  if(!isBLEEnabled()){ //用户打开或关闭蓝牙功能
          		  // The user's answer returns to onActivityResult under ENABLE_BT_REQ, which fails
          		  // the connection if Bluetooth is still off.
          		  showBLEDialog();
          	  }else{
          		  initializeBle();
          	  }
    	  }
    	 
    }
    
 	protected boolean isBLEEnabled() {    
    	 // Besides answering, this stores the adapter in mBluetoothAdapter; it returns false when
    	 // the device has no adapter.
    	 final BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);    
         mBluetoothAdapter = btManager.getAdapter();  
         return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }
    
    /**
     *  显示对话框请求用户打开蓝牙功能
     *
     */
    private void showBLEDialog(){
    	   final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);    
      	   startActivityForResult(enableIntent, ENABLE_BT_REQ); 
    }
    
    /**
     * 初始化蓝牙打开连接逻辑
     */
    private void initializeBle() {
        // The guard keeps the receiver from being registered twice and the service from being
        // bound twice.
        if (!mCommonRegister) {
            sendBleSyncBracast(BROADCAST_CONNECTION_START);
            LocalBroadcastManager.getInstance(this).registerReceiver(mCommonBroadcastReceiver, makeIntentFilter());
            mCommonRegister = true;
            // With flags 0, bindService does not create the service, so the binder arrives only
            // after startUart starts it.
            bindService(new Intent(this, UARTService.class), mServiceConnection, 0);
            // Scanning starts after the receiver is registered, so broadcasts from the service
            // that startUart launches later are received.
            scan();
        }
    }

    private IntentFilter makeIntentFilter() {
        // The five actions here are exactly those mCommonBroadcastReceiver distinguishes; an
        // action added here also needs a branch there.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("no.nordicsemi.android.nrftoolbox.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("no.nordicsemi.android.nrftoolbox.BROADCAST_SERVICES_DISCOVERED");
        intentFilter.addAction("no.nordicsemi.android.nrftoolbox.BROADCAST_ERROR");
        intentFilter.addAction("no.nordicsemi.android.nrftoolbox.uart.BROADCAST_UART_RX");
        intentFilter.addAction("no.nordicsemi.android.nrftoolbox.uart.BROADCAST_UART_TX");
        return intentFilter;
    }

    private final BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.e(TAG, "devicename = " + device.getName()+ " address = "+device.getAddress()+" rssi = "+rssi);
            // On a match only the 20 s failure timer is cancelled; the scan keeps running until
            // the 10 s runnable reads mFind.
            if (device != null && !TextUtils.isEmpty(mDeviceAddr) && mDeviceAddr.equals(device.getAddress())) {
                mHandler.removeMessages(BLE_SCAN_CODE);
                mFind = true;
            }
        }
    };

    private void scan() {
        mBluetoothAdapter.startLeScan(mLEScanCallback);
        mIsScanning = true;
        // Stop device scan after 10 seconds
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before the scan is stopped, so this body runs at most once
                // per scan.
                if (mIsScanning) {
                    mIsScanning = false;
                    mBluetoothAdapter.stopLeScan(mLEScanCallback);
                    if (!mFind) {
                        onLinklossOccur();
                    } else {
                        startUart();
                        // Reset so that a later retry starts with no match recorded.
                        mFind = false;
                    }
                }
            }
        };
        // Two timers run here. After BLE_RESPONSE_TIMEOUT (10 s) the runnable stops the scan and
        // either starts the UART service or reports link loss. After BLE_SCAN_TIMEOUT (20 s)
        // BLE_SCAN_CODE fails the connection, unless the scan callback removed it on finding the
        // device or releaseResource dropped it.
        mHandler.postDelayed(mRunnable, BLE_RESPONSE_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(BLE_SCAN_CODE, BLE_SCAN_TIMEOUT);
    }

    private void startUart() {
        // Passes the colon-separated address; from here on the service reports through the
        // broadcasts handled by mCommonBroadcastReceiver.
        final Intent service = new Intent(this, UARTService.class);
        service.putExtra("no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE_ADDRESS", mDeviceAddr);
        startService(service);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // DFU_REQ results need no handling here.
            case DFU_REQ:
                break;
            case ENABLE_BT_REQ:
                // If Bluetooth is still disabled after the request, the user declined and the
                // connection is reported as failed.
                if(BleConnectUtils.ensureBLEExists(this)){
             	   if(!isBLEEnabled()){
                 		  bleConnectFail();
                 	  }else{
                 		  initializeBle();
                 	  }
         	    }
                break;
            default:
                break;
        }
    }

    private void onServicesDiscovered() {
        // Authorization is not sent at once but after a one-second delay, through the
        // AUTHORIZE_CODE case of mHandler.
        mHandler.sendEmptyMessageDelayed(AUTHORIZE_CODE, 1000);
    }

    private void onDeviceNotSupported() {
        // Only logs; no state changes and no timeout is armed here.
        Log.e(TAG, getResources().getString(R.string.not_find_uart));
    }

    private void onDeviceDisConnected() {
        // Like link loss below, this goes through bleConnectFail, which has no effect once the
        // sync has succeeded.
        bleConnectFail();
    }

    private void onLinklossOccur() {
        bleConnectFail();
    }

    private void onError(String message, int errorCode) {
        // Only logs; an error broadcast does not end the session by itself.
        Log.e(TAG, message + "\r" + errorCode);
    }

    private final BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("no.nordicsemi.android.nrftoolbox.BROADCAST_CONNECTION_STATE")) {
                // A missing state extra defaults to STATE_DISCONNECTED and is handled as a
                // disconnect.
                final int state = intent.getIntExtra("no.nordicsemi.android.nrftoolbox.EXTRA_CONNECTION_STATE", STATE_DISCONNECTED);
                switch (state) {
                    case STATE_CONNECTED:
                        mBleStatus = STATE_CONNECTED;
                        Log.i("miaojx", "已连接");
                        break;
                    case STATE_CONNECTING:
                        mBleStatus = STATE_CONNECTING;
                        break;
                    case STATE_DISCONNECTED:
                        mBleStatus = STATE_DISCONNECTED;
                        Log.i("miaojx", "断开连接");
                        // A disconnect at any stage before success ends the session through
                        // bleConnectFail.
                        onDeviceDisConnected();
                        break;
                    case STATE_DISCONNECTING:
                        Log.i("miaojx", "断开连接中");
                        mBleStatus = STATE_DISCONNECTING;
                        // Disconnecting resets the session through stopHeaderAnim but changes no
                        // texts; a following disconnected state updates them.
                        stopHeaderAnim();
                        break;
                    case STATE_LINK_LOSS:
                        mBleStatus = STATE_LINK_LOSS;
                        Log.i("miaojx", "未连接");
                        onLinklossOccur();
                        break;
                    default:
                        break;
                }
            } else if (action.equals("no.nordicsemi.android.nrftoolbox.BROADCAST_SERVICES_DISCOVERED")) {
                // Only a discovered primary service leads on to authorization; any other result is
                // just logged.
                final boolean primaryService = intent.getBooleanExtra("no.nordicsemi.android.nrftoolbox.EXTRA_SERVICE_PRIMARY", false);
                if (primaryService) {
                    onServicesDiscovered();
                } else {
                    onDeviceNotSupported();
                }
            } else if (action.equals("no.nordicsemi.android.nrftoolbox.BROADCAST_ERROR")) {
                final String message = intent.getStringExtra("no.nordicsemi.android.nrftoolbox.EXTRA_ERROR_MESSAGE");
                final int errorCode = intent.getIntExtra("no.nordicsemi.android.nrftoolbox.EXTRA_ERROR_CODE", 0);
                onError(message, errorCode);
            } else if (action.equals("no.nordicsemi.android.nrftoolbox.uart.BROADCAST_UART_RX")) {
                String data = intent.getStringExtra("no.nordicsemi.android.nrftoolbox.uart.EXTRA_DATA");
                Log.i(TAG, "-----" + data);
                // Every received string is handled on the main thread by handlerReceive.
                handlerReceive(data);
            } else if (action.equals("no.nordicsemi.android.nrftoolbox.uart.BROADCAST_UART_TX")) {
                String data = intent.getStringExtra("no.nordicsemi.android.nrftoolbox.uart.EXTRA_DATA");
                // Sent data is only logged.
                Log.i(TAG, data);
            }
        }
    };

    /**
     * Created on the main thread, so every case runs there, including progress messages sent from
     * the progress thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AUTHORIZE_CODE:
                    // Without a binder nothing is sent and no authorization timer is armed.
                    if (mServiceBinder != null) {
                        mServiceBinder.send(BleConnectUtils.getAuthCode(mBleAuthCode));
                        // parseResult clears this timer when the device answers the query with 1;
                        // otherwise the connection fails after 10 s.
                        mHandler.sendEmptyMessageDelayed(BLE_GET_AUTHORIZE_CODE,BLE_RESPONSE_TIMEOUT);
                    }
                    break;
                // Timeouts in the time-zone, clock and data steps fail the sync, while scan and
                // authorization timeouts fail the connection.
                case BLE_SETTIMEZONE_TIMEOUT_CODE:
                    bleSyncFailed();
                    break;
                case BLE_QUERYTIMEZONE_TIMEOUT_CODE:
                    bleSyncFailed();
                    break;
                case BLE_SYNCSPOT_TIMEOUT_CODE:
                    bleSyncFailed();
                    break;
                case BLE_SYNCTIME_TIMEOUT_CODE:
                    bleSyncFailed();
                    break;
                case BLE_SCAN_CODE:
                    bleConnectFail();
                    break;
                case BLE_SET_AUTHORIZE_CODE:
                    bleConnectFail();
                    break;
                case BLE_GET_AUTHORIZE_CODE:
                    bleConnectFail();
                    break;
                case BLE_PROGRESS_CODE:
                    // Reads the shared progress field rather than msg.arg1, so the text shows the
                    // latest value even if messages queue up.
                    mBleSyncPercent.setText(String.format(getResources().getString(R.string.ble_sync), progress));
                    break;
                case BLE_NODATA_CODE:
                    // An empty store means there is nothing to upload, so the sync is reported as
                    // fully successful.
                    bleSyncSuccess(100);
                    break;
                default:
                    break;

            }
        }
    };

    public void synTime() {
        // Uses the default time zone; Calendar.MONTH is zero-based, hence the +1 below.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR) % 100;
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        // Order is hour, minute, second, two-digit year, month and day, each zero-padded to two
        // digits. At 9:05:03, for example, the string starts "090503" and is followed by six date
        // digits, giving "synctm,<12 digits>,".
        String timeData = String.format("%02d%02d%02d%02d%02d%02d", hour, minutes, seconds, year, month, date);
        String synTime = "synctm" + "," + timeData + ",";
        if (mServiceBinder != null) {
            mServiceBinder.send(synTime);
            // From STATE_SYNCING on, back presses only move the task to the back.
            mBleStatus = STATE_SYNCING;
            // Cleared in handlerReceive when the "sync:" reply arrives.
            mHandler.sendEmptyMessageDelayed(BLE_SYNCTIME_TIMEOUT_CODE,BLE_RESPONSE_TIMEOUT);
        }
    }

    protected void handlerReceive(String result) {
        // Time-zone replies are tested first, so they are handled before and after authorization;
        // a reply such as "tz:A,B" reaches checkTimeZone as "tz:A".
        if (result.startsWith("tz:")) {
            if(result.indexOf(",") > 0){
            	checkTimeZone(result.substring(0, result.indexOf(",")));
            }else{
            	checkTimeZone(result);
            }
        } else if (!mIsAurh) {
            // Before authorization every other reply is treated as an authorization answer.
            parseResult(result);
        } else if (result.startsWith("sync:")) {
            // The "sync:" acknowledgement of synctm starts the data read, and a 10 s timer waits
            // for the first packet.
            mHandler.removeMessages(BLE_SYNCTIME_TIMEOUT_CODE);
            readTrackClick("readdata");
            mHandler.sendEmptyMessageDelayed(BLE_SYNCSPOT_TIMEOUT_CODE, BLE_RESPONSE_TIMEOUT);// 若超时未收到数据则同步失败
            // Cleared first; imitateProgress sets it again only when it creates a new thread, so
            // an already running progress thread stops rather than running twice.
            mProThreadIsRun = false;
            imitateProgress();
        } else {
            byte[] data = new byte[0];
            try {
                // ISO-8859-1 maps each character from U+0000 to U+00FF to one byte of the same
                // value, so the string turns into bytes one for one. If the charset were
                // unsupported, the empty array is parsed with length 0.
                data = result.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (trackPacket.parse(data, data.length)) {
                mHandler.removeMessages(BLE_SYNCSPOT_TIMEOUT_CODE);// 若收到第一个包灯灭掉自动关闭的定时器
                // From here until the finish or a reset, the transfer counts as in progress.
                mTransport = true;
                // The route is built with the IMEI; when no route results, the notification is
                // removed.
                Route route = trackPacket.getRoute(mDefaultDevice);
                if (route != null) {
					if (x4writer != null) {
						try {
							// Each route is logged before the duplicate check, so duplicates
							// appear in the log too.
							x4writer.write(route.toString() + "\n");
						} catch (IOException e) {
							Toast.makeText(getApplicationContext(), "写入log出错!", Toast.LENGTH_LONG).show();
						}
					}
                    // The duplicate test uses Route.equals; duplicates are not saved, but the
                    // counter below still counts them.
                    if (!mSpots.contains(route)) {
                        mSpots.add(route);
                        saveToDB(route);
                    }
                    mSpotsCount++;
                    mNotifyBuilder.setContentText("recive spots: " + mSpotsCount);
                    mManager.notify(notifyID,mNotifyBuilder.build());
                } else {
                    mManager.cancel(notifyID);
                }
            }
            // At the end of a transfer a separator line is written to the log. The sync time is
            // stored as epoch milliseconds for showUpdateTime, and the stored spots are then
            // uploaded.
            if (trackPacket.isFinish()) {
				if (x4writer != null) {
					try {
						x4writer.write("----------------\n");
		                x4writer.flush();
					} catch (IOException e) {
						Toast.makeText(getApplicationContext(), "保存退出异常!", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
                // Stored as a millisecond string that showUpdateTime parses with Long.valueOf.
                mProfileDetailDao.saveData("synctime", String.valueOf(System.currentTimeMillis()));
                mManager.cancel(notifyID);
                mTransport = false;
                // Uploading starts only after a finished transfer. It reads every spot stored for
                // this user and IMEI, including those left from earlier failed uploads.
                querySpots();
            }
        }
    }

	/**
	 * 从x4解析到数据，同步到本地数据库
	 * @param route
	 */
	private void saveToDB(Route route) {
		// Copies each Route field onto a new entity tagged with the current user id, the user
		// filter that querySpots and the delete after upload rely on.
		BleSpotsEntity entity = new BleSpotsEntity();
		entity.setUser_id(UserSession.getInstance().getUserId());
		entity.setVersion(route.getVersion());
		entity.setTimestamp(route.getTimestamp());
		entity.setLatitude(route.getLatitude());
		entity.setLongitude(route.getLongitude());
		entity.setAltitude(route.getAltitude());
		entity.setSpeed(route.getSpeed());
		entity.setMileage(route.getMileage());
		entity.setTimezone(route.getTimezone());
		entity.setSn(route.getSn());
		try {
			// On a database error the route leaves mSpots, so it can be stored if it arrives
			// again, and the whole sync is marked failed.
			PersistenceManager.getInstance().getDao(BleSpotsEntity.class).create(entity);
		} catch (SQLException e) {
			e.printStackTrace();
			mSpots.remove(route);
			bleSyncFailed();
		}
	}

	private void parseResult(String resultString) {
        // The command is the byte of the character at index 1, so cases 8 and 9 match byte values
        // 8 and 9, not the digits '8' and '9'. The slot runs from index 6 up to, but not
        // including, the last character, so a reply needs at least 7 characters; a 9-character
        // reply gives a slot of characters 6 and 7.
        byte cmd = resultString.substring(1, 2).getBytes()[0];
        String slot = resultString.substring(6, resultString.length() - 1);
        switch (cmd) {
            case 8:
                // "ok" confirms the set-authorization command and cancels its timeout; "failed"
                // drops the connection, and the disconnect broadcast that follows fails the
                // session.
                if ("ok".equals(slot)) {
                    mHandler.removeMessages(BLE_SET_AUTHORIZE_CODE);
                } else if ("failed".equals(slot)) {
                    mServiceBinder.disconnect();
                }
                break;
            case 9:
                // The slot must be an integer. 1 means authorized; 2 means no code is set yet, so
                // it is written and awaited for 10 s; any other value disconnects.
                if (Integer.parseInt(slot) == 1) {
                    mHandler.removeMessages(BLE_GET_AUTHORIZE_CODE);
                    mIsAurh = true;
                    // bleConnectSuccess begins the time-zone query that leads to the clock sync
                    // and data read.
                    bleConnectSuccess();
                } else if (Integer.parseInt(slot) == 2) {
                    mServiceBinder.send(BleConnectUtils.setAuthCode(mBleAuthCode));
                    mHandler.sendEmptyMessageDelayed(BLE_SET_AUTHORIZE_CODE, BLE_RESPONSE_TIMEOUT);
                } else {
                    mServiceBinder.disconnect();
                }
                break;
            default:
                break;
        }
    }

    public void setTimeZone() {
        // getRawOffset excludes daylight saving time, so the device gets the standard offset.
        int rawOffset = TimeZone.getDefault().getRawOffset();
        int min = rawOffset / (1000 * 60);
        int zone, minute;
        // Negative offsets are floored to whole hours so the minutes stay positive: -210 min gives
        // zone -3, which is not exact, so zone -4 and minute 30.
        if (min < 0) {
            zone = min / 60;
            if (zone * 60 != min) {
                zone = zone - 1;
            }
            minute = min - (zone * 60);
        } else {
            zone = min / 60;
            minute = min % 60;
        }
        // %03d counts the sign in its width: +8 h gives "timez00800,", +5:30 gives "timez00530,"
        // and -3:30 gives "timez-0430,".
        String command = String.format("timez%03d%02d,", zone, minute);
        if (mServiceBinder != null) {
            mServiceBinder.send(command);
            // Cleared only when a later time-zone reply matches the phone's zone in checkTimeZone.
            mHandler.sendEmptyMessageDelayed(BLE_SETTIMEZONE_TIMEOUT_CODE,BLE_RESPONSE_TIMEOUT);
        }
    }

    private void checkTimeZone(String slot) {
        mHandler.removeMessages(BLE_QUERYTIMEZONE_TIMEOUT_CODE);
        Log.i(TAG, "checkTimeZone" + slot);
        // A substring test against BleConnectUtils.getSystemTimeZone(); on a mismatch the phone's
        // zone is written, on a match the clock sync follows.
        if (!slot.contains(BleConnectUtils.getSystemTimeZone())) {
            setTimeZone();
        } else {
            mHandler.removeMessages(BLE_SETTIMEZONE_TIMEOUT_CODE);
            synTime();
        }
    }

    public void queryTimeZone() {
        if (mServiceBinder != null) {
            // The device answers with a "tz:" reply, which handlerReceive passes to checkTimeZone.
            mServiceBinder.send("querytimez");
            mHandler.sendEmptyMessageDelayed(BLE_QUERYTIMEZONE_TIMEOUT_CODE,BLE_RESPONSE_TIMEOUT);
        }
    }

    private void bleConnectSuccess() {
        // The control button now offers cancel, and the query below starts the time-zone, clock,
        // data-read and upload chain.
        mSyncControlTxt.setText(getResources().getString(R.string.cancel));
        mBleSyncPercent.setText(String.format(getResources().getString(R.string.ble_sync), 0));
        mBleConnectState.setText(getResources().getText(R.string.ble_connected));
        sendBleSyncBracast(BROADCAST_CONNECTION_SUCCESS);
        queryTimeZone();
    }

    private void bleConnectFail() {
        // After a successful sync, a later disconnect or timeout leaves the result on screen
        // unchanged.
        if (mBleStatus != STATE_SYNCSUCCESS) {
            mBleStatus = STATE_DISCONNECTED;
            mSyncControlTxt.setText(getResources().getString(R.string.ble_sync_retry));
            mBleConnectState.setText(getResources().getString(R.string.action_disconnect));
            mBleSyncPercent.setText(String.format(getResources().getString(R.string.ble_sync), 0));
            // stopHeaderAnim also unbinds, unregisters and stops the service, which clears
            // mCommonRegister so a retry can register again.
            stopHeaderAnim();
            sendBleSyncBracast(BROADCAST_CONNECTION_FAILED);
            alterFail(getResources().getString(R.string.ble_connect_Faile));
        }
    }

    private void releaseBLESyncUI(){
    	// Resets the texts for a new attempt and refreshes the last sync time; no resources are
    	// released here.
    	showUpdateTime();
    	mSyncControlTxt.setText(getResources().getString(R.string.cancel));
        mBleConnectState.setText(getResources().getString(R.string.ble_connecting));
        mBleSyncPercent.setText(String.format(getResources().getString(R.string.ble_sync), 0));
    }
    private void bleSyncSuccess(int percent) {
        // Any other percent is ignored; only 100 ends the session.
        if (percent == 100) {
            mBleStatus = STATE_SYNCSUCCESS;
            mSyncControlTxt.setText(getResources().getString(R.string.done));
            mBleSyncPercent.setText(String.format(getResources().getString(R.string.ble_sync), 100));
            mBleConnectState.setText(getResources().getText(R.string.ble_connected));
            stopHeaderAnim();
            sendBleSyncBracast(BROADCAST_SYNC_SUCCESS);
            alterSuccess(getResources().getString(R.string.ble_sync_success));
        }
    }

    private void bleSyncFailed(){
        // Unlike bleConnectFail this has no guard, so it overrides any state; the control button
        // then offers a retry.
        mBleStatus = STATE_SYNCFAILED;
        mSyncControlTxt.setText(getResources().getString(R.string.ble_sync_retry));
        mBleSyncPercent.setText(String.format(getResources().getString(R.string.ble_sync), 0));
        mBleConnectState.setText(getResources().getText(R.string.ble_connected));
        stopHeaderAnim();
        sendBleSyncBracast(BROADCAST_SYNC_FAILED);
        alterFail(getResources().getString(R.string.ble_sync_Faile));
    }

    private void bleSyncUploadFaile() {
    	// An upload failure still sets STATE_SYNCSUCCESS, so the control button reads done and
    	// closes. Stored spots stay, because only successful groups are deleted, and the next
    	// finished transfer uploads them again.
    	mBleStatus = STATE_SYNCSUCCESS;
        mSyncControlTxt.setText(getResources().getString(R.string.done));
        mBleSyncPercent.setText(String.format(getResources().getString(R.string.ble_sync), 100));
        mBleConnectState.setText(getResources().getText(R.string.ble_connected));
        stopHeaderAnim();
        sendBleSyncBracast(BROADCAST_UPLOAD_FAILED);
        alterFail(getResources().getString(R.string.bike_upload_fail));
    }
    private void showUpdateTime() {
        // An empty stored value means no sync has happened yet; otherwise it holds epoch
        // milliseconds, shown in a today or other-day format.
        if (mProfileDetailDao.getData("synctime").isEmpty()) {
            mBleSyncTime.setText(getResources().getString(R.string.ble_sync_none));
        } else {
            String data = mProfileDetailDao.getData("synctime");
            if (BleConnectUtils.isToday(data)) {
                String timeToday = BleConnectUtils.getTimeToday(Long.valueOf(data));
                mBleSyncTime.setText(String.format(getResources().getString(R.string.ble_sync_oldtime), timeToday));
            } else {
                String timeOtherDay = BleConnectUtils.getTimeOtherDay(Long.valueOf(data));
                mBleSyncTime.setText(String.format(getResources().getString(R.string.ble_sync_oldtime), timeOtherDay));
            }
        }
    }

    public void readTrackClick(String cmd) {
        // Sends nothing when the service is not bound.
        if (mServiceBinder != null) {
            mServiceBinder.send(cmd);
        }
    }

    private void imitateProgress() {
        // Only one progress thread is started; stopHeaderAnim nulls the reference so a later sync
        // can start a new one.
        if (imitateThread == null) {
            mProThreadIsRun = true;
            imitateThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    while (mProThreadIsRun) {
                        if (!Thread.currentThread().isInterrupted()) {
                            Log.i(TAG, "progress" + progress);
                            // One step per second: after 30 s the screen shows 30, and the value
                            // stays at 97 until bleSyncSuccess shows 100.
                            progress++;
                            if (progress <= 97) {
                                Message message = mHandler.obtainMessage();
                                message.arg1 = progress;
                                message.what = BLE_PROGRESS_CODE;
                                mHandler.sendMessage(message);
                            } else {
                                progress = 97;
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                // An interrupt during sleep clears the interrupted flag, so the
                                // loop then ends through mProThreadIsRun.
                                e.printStackTrace();
                            }
                        } else {
                            break;
                        }
                    }
                }
            });
            imitateThread.start();
        }
    }

    /**
     * Resets the per-sync fields and releases the service, receiver and scan. This lets a retry
     * through initBleConnect register and bind again from a clean state. The upload counters stay:
     * querySpots sets them, and groups still uploading after a link loss divide by them.
     */
    private void stopHeaderAnim() {
        if (imitateThread != null && imitateThread.isAlive() && !imitateThread.isInterrupted()) {
            // The flag is cleared before interrupting, so the loop exits even when the interrupt
            // lands in sleep.
            mProThreadIsRun = false;
            imitateThread.interrupt();
            imitateThread = null;
        }
        mTransport = false;
        mIsAurh = false;
        progress = 0;
        mPercent = 0;
        releaseResource();
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The binder is usable from here until onServiceDisconnected clears it.
            mServiceBinder = ((UARTService.UARTBinder) rawBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            mServiceBinder = null;
        }
    };

    private void releaseResource() {
        // Unbinding depends on mCommonRegister because initializeBle registers the receiver and
        // binds the service together.
        if (mServiceConnection != null && mCommonRegister) {
            unbindService(mServiceConnection);
        }
        if (mCommonRegister && mCommonBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommonBroadcastReceiver);
            mCommonRegister = false;
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLEScanCallback);
        }
        // Stops the service started by startUart; it is called whether or not a start happened.
        UARTService.stopService(this);
        // Removes the scan-stop runnable and the 20 s scan timer; reply timeouts already queued
        // are not removed here.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        mHandler.removeMessages(BLE_SCAN_CODE);
    }

    /**
     * 显示成功提示
     */
    protected void alterSuccess(String msg) {
        ToastDialogBuilder dialogBuilder = new ToastDialogBuilder(this);
        dialogBuilder.setType(ToastType.SUCCESS);
        dialogBuilder.setMessage(msg);
        dialogBuilder.build().show();
    }

    /**
     * 显示失败提示
     *
     * @param msg
     *            提示信息
     */
    protected void alterFail(String msg) {
        ToastDialogBuilder dialogBuilder = new ToastDialogBuilder(this);
        dialogBuilder.setType(ToastType.FAIL);
        dialogBuilder.setMessage(msg);
        dialogBuilder.build().show();
    }

    public void querySpots() {
        mList = new ArrayList<ArrayList<BleSpotsEntity>>();
        class GetBleSpotsEntity extends AsyncTask<Void, Void, ArrayList<ArrayList<BleSpotsEntity>>> {
            @Override
            protected ArrayList<ArrayList<BleSpotsEntity>> doInBackground(Void... params) {
                try {
                    mBleSpotsDao = (BleSpotsDao) PersistenceManager.getInstance().getDao(BleSpotsEntity.class);
                    int bleSpotCount = (int) mBleSpotsDao.getBleSpotsCount(UserSession.getInstance().getUserId(), mDefaultDevice);
                    // Ceiling division by 1000: 2500 spots give 3 groups read at offsets 0, 1000
                    // and 2000; 0 spots give 0 groups and the no-data path.
                    if (bleSpotCount % 1000 == 0) {
                        mGroup = bleSpotCount / 1000;
                    } else {
                        mGroup = bleSpotCount / 1000 + 1;
                    }
                    // Kept as the total so that handleUploadSuccess can turn the groups left into
                    // a percentage.
                    mUploadCount = mGroup;
                    Log.i(TAG, UserSession.getInstance().getUserId());
                    for (int i = 0; i < mGroup; i++) {
                        ArrayList<BleSpotsEntity> spotLists = (ArrayList<BleSpotsEntity>) mBleSpotsDao.getBleSpotsEntity(UserSession.getInstance().getUserId(), i * 1000, 1000, mDefaultDevice);
                        mList.add(spotLists);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                // mList is filled in the background as a side effect and also returned. If an
                // exception occurs, null is returned and the stored spots count as not uploaded.
                return mList;
            }

            @Override
            protected void onPostExecute(ArrayList<ArrayList<BleSpotsEntity>> result) {
                super.onPostExecute(result);
                // null means reading failed; the stored spots remain and the upload is reported as
                // failed.
                if (result == null) {
                    bleSyncUploadFaile();
                } else if (mList.size() > 0) {
                    for (int i = 0; i < mList.size(); i++) {
                        // Every group is sent at once, so the upload callbacks may arrive in any
                        // order.
                        uploadSpots(mList.get(i));
                    }
                } else {
                    Message message = mHandler.obtainMessage();
                    message.what = BLE_NODATA_CODE;
                    mHandler.sendMessage(message);
                }
            }
        }
        new GetBleSpotsEntity().execute();
    }

    private void uploadSpots(final ArrayList<BleSpotsEntity> spots) {
        // Builds a JSON array with one array per spot:
        // [version,"timestamp",latitude,longitude,altitude,speed,mileage,"timezone"], where only
        // timestamp and timezone are quoted. Entries are separated by commas with none after the
        // last, so two spots give "[[...],[...]]".
        StringBuffer str = new StringBuffer();
        str.append("[");
        // A null or empty group sends no request, so none of its callbacks run.
        if (spots != null && spots.size() > 0) {
            for (int i = 0; i < spots.size(); i++) {
                if (spots.size() - 1 > i) {
                    str.append("[" + spots.get(i).getVersion() + "," + "\"" + spots.get(i).getTimestamp() + "\"" + "," + spots.get(i).getLatitude() + "," + spots.get(i).getLongitude() + "," + spots.get(i).getAltitude() + "," + spots.get(i).getSpeed() + "," + spots.get(i).getMileage() + "," + "\"" + spots.get(i).getTimezone() + "\"" + "]" + ",");
                } else {
                    str.append("[" + spots.get(i).getVersion() + "," + "\"" + spots.get(i).getTimestamp() + "\"" + "," + spots.get(i).getLatitude() + "," + spots.get(i).getLongitude() + "," + spots.get(i).getAltitude() + "," + spots.get(i).getSpeed() + "," + spots.get(i).getMileage() + "," + "\"" + spots.get(i).getTimezone() + "\"" + "]");
                }
            }
            str.append("]");
            TypeToken<SimpleData> typeToken = new TypeToken<SimpleData>() {
            };
            BleSpotUploadRequest request = new BleSpotUploadRequest();
            request.setImei(mDefaultDevice);
            Log.i(TAG, request.getImei());
            request.setData(str.toString().trim());
            service = ServiceManager.getInstance().getService(HttpCommonService.class);
            service.excute(request, typeToken, new HttpCallbackListener() {
                @Override
                public void onSuccess(Object result) {
                    handleUploadSuccess((SimpleData) result);
                }

                @Override
                public void onError(ErrorCode errorCode) {
                    Log.i(TAG, "onError" + errorCode);
                    if (mList.size() > 0) {
                        // Counters are set to the groups still listed before the session ends as
                        // an upload failure; callbacks of other groups may still arrive.
                        mGroup = mList.size();
                        mUploadCount = mList.size();
                    }
                    bleSyncUploadFaile();
                    defaultHandleError(errorCode, 0);
                }

                public void handleUploadSuccess(SimpleData result) {
                    Log.i(TAG, "onSuccess");
                    if (mList.size() > 0) {
                        mGroup--;
                        // With 3 groups, the first success leaves mGroup 2 and gives (3-2)*100/3 =
                        // 33, then 66, then 100. The percentage is not shown; only an empty list
                        // reports success.
                        mPercent = (mUploadCount - mGroup) * 100 / mUploadCount;
                        mList.remove(spots);
                        // After the server accepted the group, the stored rows for this user and
                        // IMEI are deleted from the group's first entity id to its last.
                        mBleSpotsDao.deletetBleSpotsEntity(UserSession.getInstance().getUserId(), mDefaultDevice, spots.get(0).getId(), spots.get(spots.size() - 1).getId());
                        if (mList.size() == 0) {
                            bleSyncSuccess(100);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_control:
                // A successful session only closes; a failed or disconnected one retries; any
                // other state is cancelled.
                if (mBleStatus == STATE_SYNCSUCCESS) {
                    finish();
                }else if (mBleStatus == STATE_SYNCFAILED || mBleStatus == STATE_DISCONNECTED) {
                	uMengEvent("Blesync_detail_retry_btn");
                    // Retry reconnects and then resets the texts to connecting; stopHeaderAnim
                    // already cleared mCommonRegister, so initializeBle registers and binds again.
                    initBleConnect();
                    releaseBLESyncUI();
                } else {
                	uMengEvent("Blesync_detail_cancel");
                	// Cancel marks the sync failed, which releases the service, and then closes
                	// the activity.
                	bleSyncFailed();
                	finish();
                }
                break;
        }
    }

    private void sendBleSyncBracast(String broadCast){
        Intent intent = new Intent();
        intent.setAction(broadCast);
        // A global broadcast that carries only the action, with no extras.
        sendBroadcast(intent);
    }
    
    private void initFile() {
		// An unmounted store only triggers a toast; opening the file is attempted anyway.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			// 判断是否能够读写
			Toast.makeText(getApplicationContext(), "外部存储器不存在!", Toast.LENGTH_LONG).show();
		}
		try {
			// Appends to "x3global_log" in the external storage root; if opening fails, x4writer
			// stays null and every log write is skipped.
			File x4File = new File(Environment.getExternalStorageDirectory(),
					"x3global_log");
			x4writer = new FileWriter(x4File, true);
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "创建文件失败!", Toast.LENGTH_LONG).show();
		}
	}
}
