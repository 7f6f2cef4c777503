/*
 * Shows one bound device and offers two actions on it: unbinding it and updating the firmware of
 * its Bluetooth module. initView settles which IMEI to use and binds to the UART service without
 * starting it. initData then fetches the device info, which fills the views and supplies the
 * Bluetooth address the update needs. An update goes from the version check to toDfu and
 * DfuActivity, and the activity's result code decides whether the new version is reported to the
 * server. After an unbind, the session's current device is cleared if it was this one, and the
 * screen is closed.
 */
package com.valrario.globalapp.ui.device;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.util.DateUtil;
import com.valrario.globalapp.component.view.dialog.builder.DialogBuilder;
import com.valrario.globalapp.component.view.dialog.builder.ToastDialogBuilder;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.service.bike.device.uart.UARTService;
import com.valrario.globalapp.transport.http.model.request.bike.device.BindDeleteRequest;
import com.valrario.globalapp.transport.http.model.request.bike.device.BleVerCheckReq;
import com.valrario.globalapp.transport.http.model.request.bike.device.BlueVerSaveRequest;
import com.valrario.globalapp.transport.http.model.request.bike.device.DeviceInfoRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.transport.http.model.response.bike.device.BleVersionCheck;
import com.valrario.globalapp.transport.http.model.response.bike.device.BlueUpdate;
import com.valrario.globalapp.transport.http.model.response.bike.device.DeviceInfo;
import com.valrario.globalapp.ui.base.fragment.BaseSwipeFragment;
import com.valrario.globalapp.ui.device.dfu.DfuActivity;

import java.util.Locale;

/**
 * The detail of one bound device (the "imei" argument, else the current device): its name, IMEI
 * and bind date, unbinding it, and the firmware update of its Bluetooth module (DfuActivity).
 * Hosted by DeviceDetailActivity, or added over the home screen by its update prompt.
 */
public class DeviceDetailFragment extends BaseSwipeFragment {

    /**
     * onActivityResult uses this request code to tell DfuActivity's result from any other.
     */
    private static final int REQUEST_DFU = 1;

    private String mImei;
    /**
     * Stays null until fetchDeviceInfo succeeds. While it is null, checkBleVer refuses the update
     * and showUnbindTips names the device by its IMEI.
     */
    private DeviceInfo mDevice;
    /**
     * The firmware being installed. toDfu keeps it here so that saveBlueVersion can report its
     * version after DfuActivity returns.
     */
    private BlueUpdate mBlueUpdate;

    private TextView mNickView;
    private TextView mImeiView;
    private TextView mDateView;

    /**
     * The running UART link of the home screen, if any; flag 0 in bindService does not start it.
     */
    private UARTService.UARTBinder mServiceBinder;
    /**
     * True only if bindService returned true. onDestroyView unbinds only then and clears the flag,
     * since unbindService throws for a connection that is not bound.
     */
    private boolean mBound;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.device_layout_fragment, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        Bundle args = getArguments();
        // Missing arguments and a missing key both leave mImei null, which the empty check below
        // catches.
        mImei = args != null ? args.getString(DeviceDetailActivity.IMEI) : null;
        // Without an "imei" (home screen prompt, DFU notification) it is the current device.
        if (TextUtils.isEmpty(mImei)) {
            // UserSession.imei is preferred; when it is empty, the IMEI stored by mImeiDao is
            // used.
            mImei = TextUtils.isEmpty(UserSession.imei) ? mImeiDao.getImei() : UserSession.imei;
        }

        mNickView = (TextView) mRootView.findViewById(R.id.nick_textview);
        mImeiView = (TextView) mRootView.findViewById(R.id.imei_textview);
        mDateView = (TextView) mRootView.findViewById(R.id.add_date_textview);
        // The IMEI is shown at once; showDevice later overwrites it with the server's value.
        mImeiView.setText(mImei);

        mRootView.findViewById(R.id.dfu_lyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBleVer();
            }
        });
        mRootView.findViewById(R.id.delete_bind_lyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnbindTips();
            }
        });

        Intent service = new Intent(mWeakActivity.get(), UARTService.class);
        mBound = mWeakActivity.get().bindService(service, mServiceConnection, 0);
    }

    @Override
    protected void initData() {
        fetchDeviceInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBound) {
            mWeakActivity.get().unbindService(mServiceConnection);
            mBound = false;
        }
    }

    private void fetchDeviceInfo() {
        final DeviceInfoRequest request = new DeviceInfoRequest();
        request.setImei(mImei);
        showDialog();
        mCommonService.excute(request, new TypeToken<Data<DeviceInfo>>() {
        }, new UICallbackListener<Data<DeviceInfo>>(mWeakFragment.get()) {
            @Override
            public void handleSuccess(Data<DeviceInfo> response) {
                dismissDialog();
                // A success without data leaves the views as initView set them and mDevice null,
                // so both actions keep their fallbacks.
                if (response.getData() != null) {
                    showDevice(response.getData());
                }
            }

            @Override
            public void handleError(ErrorCode code) {
                dismissDialog();
                // The request's own error resource is passed as the message shown for the failure.
                defaultHandleError(code, request.getErrorRes());
            }
        });
    }

    private void showDevice(DeviceInfo device) {
        mDevice = device;
        mNickView.setText(device.getNickname());
        mImeiView.setText(device.getImei());
        // When the server sends no bind time, the date view keeps its layout text.
        if (!TextUtils.isEmpty(device.getBindTime())) {
            mDateView.setText(String.format(getString(R.string.add_bike_date), DateUtil.formatDate(device.getBindTime())));
        }
    }

    private void checkBleVer() {
        // Bluetooth must be on before anything is sent; otherwise only a hint is shown.
        if (!isBLEEnabled()) {
            showMessage(R.string.dfu_tips);
            return;
        }
        // The update needs the bike's Bluetooth address: 12 hex digits.
        if (mDevice == null || mDevice.getBleAddr() == null || mDevice.getBleAddr().length() < 12) {
            showMessage(R.string.ble_connect_Faile);
            return;
        }
        final BleVerCheckReq request = new BleVerCheckReq();
        request.setImei(mImei);
        showDialog();
        mCommonService.excute(request, new TypeToken<Data<BleVersionCheck>>() {
        }, new UICallbackListener<Data<BleVersionCheck>>(mWeakFragment.get()) {
            @Override
            public void handleSuccess(Data<BleVersionCheck> response) {
                dismissDialog();
                BleVersionCheck version = response.getData();
                // The update is offered only when the server reports a new version and gives a
                // download URL. Anything else, including an empty body, shows the up-to-date
                // message.
                if (version != null && version.getHasNewVersion() == 1 && version.getInfo() != null
                        && !TextUtils.isEmpty(version.getInfo().getDownloadUrl())) {
                    toDfu(new BlueUpdate(version.getInfo()));
                } else {
                    showMessage(R.string.dfu_newest);
                }
            }

            @Override
            public void handleError(ErrorCode code) {
                dismissDialog();
                defaultHandleError(code, request.getErrorRes());
            }
        });
    }

    private void toDfu(BlueUpdate update) {
        mBlueUpdate = update;
        // Locale.US keeps the upper-casing independent of the device language. Only the first 12
        // characters are used below, so any longer value is cut.
        String hex = mDevice.getBleAddr().toUpperCase(Locale.US);
        // "001122AABBCC" becomes "00:11:22:AA:BB:CC", the form BluetoothDevice.getAddress gives.
        String addr = String.format("%s:%s:%s:%s:%s:%s", hex.substring(0, 2), hex.substring(2, 4),
                hex.substring(4, 6), hex.substring(6, 8), hex.substring(8, 10), hex.substring(10, 12));

        Intent intent = new Intent(mWeakActivity.get(), DfuActivity.class);
        intent.putExtra("dfu", update);
        intent.putExtra("addr", addr);
        // The home screen's UART link is to the current device. Through it the OTA command puts
        // the bike into update mode; without it (or for another device) the bike is looked for
        // straight away.
        boolean linked = mServiceBinder != null && mImei.equals(UserSession.imei);
        // For example, when the binder is connected and mImei equals UserSession.imei, the binder
        // goes into the extras and REVERSE is false. For another bound device, or with no running
        // link, no binder is sent and REVERSE is true.
        if (linked) {
            Bundle extras = new Bundle();
            // Intent has no putExtra for an IBinder, so the binder travels in a Bundle through
            // putBinder.
            extras.putBinder("binder", mServiceBinder);
            intent.putExtras(extras);
        }
        intent.putExtra(DfuActivity.REVERSE, !linked);
        // onActivityResult below expects REQUEST_DFU for this launch.
        startActivityFromFragmentForResult(intent, REQUEST_DFU);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass has already seen the result; any other request code is ignored here.
        if (requestCode != REQUEST_DFU) {
            return;
        }
        // Only UPGRADE_SUCCESS reports the new version. EXCEED_RETRY_TIME shows an error, and any
        // other result code does nothing.
        if (resultCode == DfuActivity.UPGRADE_SUCCESS) {
            alterSuccess(getString(R.string.dfu_status_completed));
            saveBlueVersion();
        } else if (resultCode == DfuActivity.EXCEED_RETRY_TIME) {
            showMessage(R.string.dfu_status_error_msg);
        }
    }

    /**
     * Tells the server which firmware the bike now runs.
     */
    private void saveBlueVersion() {
        final BlueVerSaveRequest request = new BlueVerSaveRequest();
        request.setImei(mImei);
        // mBlueUpdate was set in toDfu before DfuActivity started, so it is set here.
        request.setBlueVersion(mBlueUpdate.getVersion());
        mCommonService.excute(request, mSimpleTypeToken, new UICallbackListener<SimpleData>(mWeakFragment.get()) {
            // Success needs no feedback, because alterSuccess has already shown the completed
            // message.
            @Override
            public void handleSuccess(SimpleData response) {
            }

            @Override
            public void handleError(ErrorCode code) {
                defaultHandleError(code, request.getErrorRes());
            }
        });
    }

    private void showUnbindTips() {
        // Before the device info has loaded, the dialog names the device by its IMEI.
        String name = mDevice != null ? mDevice.getNickname() : mImei;
        DialogBuilder builder = new DialogBuilder(mWeakActivity.get());
        builder.setMessage(String.format(getString(R.string.unbind_tips), name));
        builder.setCancelable(false);
        builder.setButtonIds(new int[]{R.string.cancel, R.string.sure});
        builder.setButtonTexts(new String[]{getString(R.string.cancel), getString(R.string.sure)});
        // Only the confirm button gets a listener, so unbind runs only after an explicit
        // confirmation.
        builder.setButtonListener(R.string.sure, new DialogBuilder.DialogButtonListener() {
            @Override
            public void onClick() {
                unbind();
            }
        });
        builder.build().show();
    }

    private void unbind() {
        final BindDeleteRequest request = new BindDeleteRequest();
        request.setImei(mImei);
        showDialog();
        mCommonService.excute(request, mSimpleTypeToken, new UICallbackListener<SimpleData>(mWeakFragment.get()) {
            @Override
            public void handleSuccess(SimpleData response) {
                dismissDialog();
                // The current device is gone; the refreshed device list names the next default.
                if (mImei.equals(UserSession.imei)) {
                    // An empty imei together with hasDefaultDevice false marks that no device is
                    // current; saveImei is called only after both are changed.
                    UserSession.imei = "";
                    UserSession.hasDefaultDevice = false;
                    saveImei();
                }
                Activity activity = mWeakActivity.get();
                // When hosted by DeviceDetailActivity, the activity finishes with
                // DeviceManageFragment.RESULT_REFRESH_LIST. When added over another screen, only
                // this fragment is popped.
                if (activity instanceof DeviceDetailActivity) {
                    activity.setResult(DeviceManageFragment.RESULT_REFRESH_LIST);
                    activity.finish();
                } else {
                    popFragment();
                }
            }

            @Override
            public void handleError(ErrorCode code) {
                dismissDialog();
                defaultHandleError(code, request.getErrorRes());
            }
        });
    }

    private void showMessage(int resId) {
        ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
        builder.setMessage(getString(resId));
        builder.create().show();
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // toDfu reads this binder to decide whether the bike is reached through the existing
            // link.
            mServiceBinder = (UARTService.UARTBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the service goes away, so a later toDfu treats the device as not
            // linked.
            mServiceBinder = null;
        }
    };
}
