package com.valrario.globalapp.ui.main;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.persistence.PersistenceManager;
import com.valrario.globalapp.persistence.db.spots.BleSpotsDao;
import com.valrario.globalapp.persistence.db.spots.BleSpotsEntity;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.service.bike.device.uart.UARTService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import backend.BleApi;
import backend.DeviceApi;
import backend.State;
import tracker.Tracker;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** B1, B2: ride points pulled from the tracker stand-in over BLE, stored, uploaded. */
@RunWith(RobolectricTestRunner.class)
public class BleSyncTest {

    private final TimeZone mZone = TimeZone.getDefault();
    private BackendServer mServer;
    private Application mApp;
    private State.User mUser;
    private DeviceApi.Device mBike;
    private Tracker mTracker;
    private ServiceController<UARTService> mUart;

    /** A logged-in user with a bound bike whose tracker holds two rides (5 points); phone at UTC+8. */
    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        mServer = TestSupport.backend();
        mApp = RuntimeEnvironment.getApplication();
        mUser = mServer.state().addUser("86", "13700000" + (int) (Math.random() * 1000), State.md5("secret1"));
        State.Session session = mServer.state().login(mUser);
        UserLogInfoPref pref = new UserLogInfoPref(mApp);
        pref.setLoginPassToken(session.passToken);
        pref.setLoginBikeToken(session.bikeToken);
        pref.saveUserId(mUser.userId);
        UserSession.getInstance().setUserId(mUser.userId);
        mBike = DeviceApi.bind(mServer.state(), mUser, "860001234567");
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, UARTService.class),
                new UARTService.UARTBinder());
        mTracker = new Tracker(mBike.bleAddr, mBike.bleAuthCode)
                .addPoint("2024-05-01 08:00:00", 31.2304, 121.4737, 12, 15, 0)
                .addPoint("2024-05-01 08:00:10", 31.2311, 121.4745, 13, 18, 40)
                .addPoint("2024-05-01 08:00:20", 31.2318, 121.4752, 13, 17, 85)
                .addPoint("2024-05-02 18:30:00", 31.2400, 121.4900, 9, 12, 0)
                .addPoint("2024-05-02 18:30:10", 31.2406, 121.4911, 10, 14, 37);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void syncScreenFailsOutOfReachThenRetriesAndUploads() throws Exception {
        Intent start = new Intent(mApp, BleSyncActivity.class).putExtra("mac", mBike.bleAddr.replace(":", ""))
                .putExtra("authcode", mBike.bleAuthCode).putExtra("imei", mBike.imei);
        BleSyncActivity screen = Robolectric.buildActivity(BleSyncActivity.class, start).setup().get();
        assertEquals("Connecting…", text(screen, R.id.connect_status_txt));
        run(11);
        assertEquals("\u2716 Could not connect to the bike.", lastDialog());
        assertEquals("Retry", text(screen, R.id.ble_control_txt));

        mTracker.inReach(true);
        screen.findViewById(R.id.btn_control).performClick();
        run(12);
        TestSupport.waitFor(() -> BleApi.spots(mServer.state(), mUser.userId).size() == 5);
        TestSupport.waitFor(() -> "Done".equals(text(screen, R.id.ble_control_txt)));
        assertEquals("Syncing 100%", text(screen, R.id.sync_percent_txt));
        assertEquals("\u2714 Sync complete.", lastDialog());
        List<BleApi.Spot> spots = BleApi.spots(mServer.state(), mUser.userId);
        assertEquals(mBike.imei, spots.get(0).imei);
        assertEquals("2024-05-02 18:30:10", spots.get(4).timestamp);
        assertEquals(121.4911, spots.get(4).lng, 0);
        assertEquals(37, spots.get(4).mileage);
        assertEquals(0, rows());
        assertEquals(0, mTracker.points());
        assertEquals(480, mTracker.zone());
    }

    /** Idles the main looper for that many seconds, hosting the UART service the app starts and stops. */
    private void run(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            while (shadowOf(mApp).getNextStoppedService() != null) {
                if (mUart != null) {
                    mUart.destroy();
                    mUart = null;
                }
            }
            Intent started = shadowOf(mApp).getNextStartedService();
            if (started != null && started.getExtras() != null) {  // binds are listed too
                mUart = mUart != null ? mUart.withIntent(started) : Robolectric.buildService(UARTService.class, started).create();
                mUart.startCommand(0, i);
            }
        }
    }

    private long rows() throws Exception {
        BleSpotsDao dao = (BleSpotsDao) PersistenceManager.getInstance().getDao(BleSpotsEntity.class);
        return dao.getBleSpotsCount(mUser.userId);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String lastDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }
}
