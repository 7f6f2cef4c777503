/*
 * Exercises the BLE ride sync end to end: a simulated tracker holding five points is reached
 * through UARTService. The points are stored in the local BleSpotsEntity table, uploaded to the
 * test backend, and then removed from both the tracker and the table. Before each test, setUp
 * fixes the phone's time zone, logs in, binds a bike and wires the Bluetooth shadows. run()
 * advances the main looper in 100 ms steps and plays the system's part in starting and stopping
 * UARTService. Tests start from the home screen pull-down, BleSyncActivity or BikeUploadActivity,
 * and cover success, scan and auth failures, a lost link, and failed or repeated uploads.
 */
package com.valrario.globalapp.ui.main;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.persistence.PersistenceManager;
import com.valrario.globalapp.persistence.db.spots.BleSpotsDao;
import com.valrario.globalapp.persistence.db.spots.BleSpotsEntity;
import com.valrario.globalapp.service.bike.device.uart.UARTService;
import com.valrario.globalapp.ui.data.BikeUploadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import backend.BleApi;
import backend.DeviceApi;
import backend.State;
import tracker.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ride points pulled from the tracker stand-in over BLE, stored, uploaded. */
@RunWith(RobolectricTestRunner.class)
public class BleSyncTest {

    /**
     * Captured when the test instance is built and restored in tearDown, because
     * TimeZone.setDefault changes the zone for the whole JVM and for later tests.
     */
    private final TimeZone mZone = TimeZone.getDefault();
    private BackendServer mServer;
    private Application mApp;
    private State.User mUser;
    private DeviceApi.Device mBike;
    private Tracker mTracker;
    /**
     * The running UARTService, or null when none is started; it is created and destroyed only
     * inside run().
     */
    private ServiceController<UARTService> mUart;

    /** A logged-in user with a bound bike whose tracker holds two rides (5 points); phone at UTC+8. */
    @Before
    public void setUp() {
        // The zone is UTC+8, so the tracker is expected to receive an offset of 480 minutes (8 ×
        // 60).
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        mServer = TestSupport.backend();
        mApp = RuntimeEnvironment.getApplication();
        mUser = MainFragmentTest.login(mServer);
        mBike = DeviceApi.bind(mServer.state(), mUser, "860001234567");
        // Claims BLE support and an enabled adapter, so the sync path runs rather than the no-BLE
        // dialog.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Registers a real UARTBinder for UARTService's component, which is what Robolectric hands
        // back when the app binds to that service.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, UARTService.class),
                new UARTService.UARTBinder());
        // Five points over two rides; the last value of each point comes back as the spot's
        // mileage, 37 for the fifth.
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
    public void pullDownOnHomeSyncsTheRides() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the home screen has loaded the bound bike into the session.
        TestSupport.waitFor(() -> mBike.imei.equals(UserSession.imei));
        // The tracker comes into reach only after the screen is up, so the pull is what starts the
        // link.
        mTracker.inReach(true);
        TextView header = (TextView) home.findViewById(R.id.tvFrame);
        List<String> shown = new ArrayList<String>();
        // The header passes through several texts quickly, so a watcher records each one and the
        // intermediate texts can be checked after the sync.
        header.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(android.text.Editable s) {
                shown.add(s.toString());
            }
        });
        View page = home.findViewById(R.id.entire_layout);
        // A touch down at y 100 and up at y 600 within 50 ms is a 500 px pull down on the page.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 600, 0));
        assertEquals(View.VISIBLE, home.findViewById(R.id.header_layout).getVisibility());
        assertEquals("Connecting…", header.getText().toString());
        // 12 seconds of looper time, run as 120 steps of 100 ms.
        run(12);
        TestSupport.waitFor(() -> MainFragmentTest.dialogWith("\u2714 Sync complete.") != null);
        assertEquals(5, BleApi.spots(mServer.state(), mUser.userId).size());
        // Spots are stored under the IMEI that the sync was given for the bike.
        assertEquals(mBike.imei, BleApi.spots(mServer.state(), mUser.userId).get(0).imei);
        assertTrue(shown.contains("Connected") && shown.stream().anyMatch(t -> t.startsWith("Syncing")));
        assertEquals(View.GONE, home.findViewById(R.id.header_layout).getVisibility());
        // After a successful upload, the local table is empty and the tracker holds no points.
        assertEquals(0, rows());
        assertEquals(0, mTracker.points());
        assertEquals(480, mTracker.zone());
    }

    @Test
    public void syncScreenFailsOutOfReachThenRetriesAndUploads() {
        BleSyncActivity screen = Robolectric.buildActivity(BleSyncActivity.class, syncIntent()).setup().get();
        assertEquals("Connecting…", text(screen, R.id.connect_status_txt));
        // The tracker is out of reach from setUp, so 11 seconds of scanning ends in the connect
        // failure and the control button becomes Retry.
        run(11);
        assertNotNull(MainFragmentTest.dialogWith("\u2716 Could not connect to the bike."));
        assertEquals("Retry", text(screen, R.id.ble_control_txt));

        mTracker.inReach(true);
        screen.findViewById(R.id.btn_control).performClick();
        run(12);
        TestSupport.waitFor(() -> BleApi.spots(mServer.state(), mUser.userId).size() == 5);
        TestSupport.waitFor(() -> "Done".equals(text(screen, R.id.ble_control_txt)));
        assertEquals("Syncing 100%", text(screen, R.id.sync_percent_txt));
        assertNotNull(MainFragmentTest.dialogWith("\u2714 Sync complete."));
        List<BleApi.Spot> spots = BleApi.spots(mServer.state(), mUser.userId);
        assertEquals(mBike.imei, spots.get(0).imei);
        // The fifth spot carries the last point added in setUp, with its time, longitude and
        // mileage, so order and fields survive the round trip.
        assertEquals("2024-05-02 18:30:10", spots.get(4).timestamp);
        assertEquals(121.4911, spots.get(4).lng, 0);
        assertEquals(37, spots.get(4).mileage);
        assertEquals(0, rows());
        assertEquals(0, mTracker.points());
        assertEquals(480, mTracker.zone());
    }

    @Test
    public void aScanMissIsReportedOnce() {
        Robolectric.buildActivity(BleSyncActivity.class, syncIntent()).setup();
        // 25 seconds is long enough for more than one scan timeout. ShadowDialog also keeps
        // dismissed dialogs, so every showing of the failure is counted and it must be exactly
        // one.
        run(25);
        int fails = 0;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            fails += MainFragmentTest.find(d.getWindow().getDecorView(), "\u2716 Could not connect to the bike.") != null ? 1 : 0;
        }
        assertEquals(1, fails);
    }

    @Test
    public void aWrongAuthCodeEndsTheLinkWithTheFailure() {
        mTracker.inReach(true);
        BleSyncActivity screen = Robolectric.buildActivity(BleSyncActivity.class,
                syncIntent().putExtra("authcode", "000000")).setup().get();
        run(13);
        // After 13 seconds the link is still waiting for the auth answer and has not yet failed.
        assertEquals("Connecting…", text(screen, R.id.connect_status_txt));
        run(10);  // the auth answer's timeout
        assertNotNull(MainFragmentTest.dialogWith("\u2716 Could not connect to the bike."));
        assertEquals("Retry", text(screen, R.id.ble_control_txt));
        // Nothing was read, so the tracker keeps all five points.
        assertEquals(5, mTracker.points());
    }

    @Test
    public void aLinkLostWhileUploadingStillEndsDone() {
        mTracker.inReach(true);
        BleSyncActivity screen = Robolectric.buildActivity(BleSyncActivity.class, syncIntent()).setup().get();
        // Stops as soon as all five points are in the local table, before the link is cut.
        run(15, () -> rows() == 5);
        mTracker.inReach(false);
        TestSupport.waitFor(() -> "Done".equals(text(screen, R.id.ble_control_txt)));
        assertEquals(5, BleApi.spots(mServer.state(), mUser.userId).size());
        assertEquals(0, rows());
    }

    @Test
    public void pointsOfAFailedUploadAreSentFromTheUploadScreen() {
        mTracker.inReach(true);
        // Points the app at a backend address the test expects to fail, so the upload that follows
        // a good read fails.
        System.setProperty("backend.url", "http://localhost:1/bike");
        BleSyncActivity screen = Robolectric.buildActivity(BleSyncActivity.class, syncIntent()).setup().get();
        run(12);
        TestSupport.waitFor(() -> "Done".equals(text(screen, R.id.ble_control_txt)));
        assertNotNull(MainFragmentTest.dialogWith("\u2716 Could not upload the ride data."));
        // The failed upload leaves the five points in the table, while the tracker has already
        // been emptied.
        assertEquals(5, rows());
        assertEquals(0, mTracker.points());

        // Called again before the upload screen opens; uploads after this are expected to reach
        // the backend state.
        TestSupport.backend();
        BikeUploadActivity upload = Robolectric.buildActivity(BikeUploadActivity.class).setup().get();
        // The screen lists the five stored points as a single entry.
        TestSupport.waitFor(() -> ((ListView) upload.findViewById(R.id.listview)).getCount() == 1);
        upload.findViewById(R.id.top_title_right_layout).performClick();
        TestSupport.waitFor(() -> rows() == 0);
        assertEquals(5, BleApi.spots(mServer.state(), mUser.userId).size());
        assertNotNull(MainFragmentTest.dialogWith("\u2714 Ride data uploaded."));
    }

    @Test
    public void aSecondTapWhileUploadingSendsThePointsOnce() throws Exception {
        store(5);
        BikeUploadActivity upload = Robolectric.buildActivity(BikeUploadActivity.class).setup().get();
        TestSupport.waitFor(() -> ((ListView) upload.findViewById(R.id.listview)).getCount() == 1);
        upload.findViewById(R.id.top_title_right_layout).performClick();
        upload.findViewById(R.id.top_title_right_layout).performClick();
        TestSupport.waitFor(() -> rows() == 0);
        // Gives a second request, if one had been sent, time to land before the spots are counted.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(5, BleApi.spots(mServer.state(), mUser.userId).size());
        assertNotNull(MainFragmentTest.dialogWith("\u2714 Ride data uploaded."));
    }

    @Test
    public void leavingTheUploadScreenBeforeTheAnswerStillClearsTheSentPoints() throws Exception {
        store(5);
        ActivityController<BikeUploadActivity> upload = Robolectric.buildActivity(BikeUploadActivity.class).setup();
        TestSupport.waitFor(() -> ((ListView) upload.get().findViewById(R.id.listview)).getCount() == 1);
        upload.get().findViewById(R.id.top_title_right_layout).performClick();
        // The activity is torn down right after the tap, yet the sent points must still be deleted
        // once the answer comes.
        upload.pause().stop().destroy();
        TestSupport.waitFor(() -> rows() == 0);
        assertEquals(5, BleApi.spots(mServer.state(), mUser.userId).size());
    }

    /** Stores that many points as a sync whose upload failed leaves them. */
    private void store(int points) throws java.sql.SQLException {
        // The timestamp is built by appending i as one digit, so this works for up to ten points;
        // i = 3 gives second 13 and latitude 31.233 (31.23 + 0.001 × 3).
        for (int i = 0; i < points; i++) {
            BleSpotsEntity spot = new BleSpotsEntity();
            spot.setUser_id(mUser.userId);
            spot.setVersion(1);
            spot.setTimestamp("2024-05-01 08:00:1" + i);
            spot.setLatitude(31.23 + 0.001 * i);
            spot.setLongitude(121.47);
            spot.setTimezone("Asia/Shanghai");
            PersistenceManager.getInstance().getDao(BleSpotsEntity.class).create(spot);
        }
    }

    private Intent syncIntent() {
        // The MAC is passed without its colons, so "AA:BB" would become "AABB".
        return new Intent(mApp, BleSyncActivity.class).putExtra("mac", mBike.bleAddr.replace(":", ""))
                .putExtra("authcode", mBike.bleAuthCode).putExtra("imei", mBike.imei);
    }

    private void run(int seconds) {
        run(seconds, () -> false);
    }

    /**
     * Idles the main looper up to that many seconds (or until the condition holds). Robolectric
     * runs no service an app starts; here, as Android would, UARTService is created and started
     * for a start with the device address and destroyed when stopped.
     */
    private void run(int seconds, BooleanSupplier until) {
        // The condition is checked before each step, so one that already holds runs no time at
        // all; 5 seconds means at most 50 steps.
        for (int i = 0; i < seconds * 10 && !until.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Every pending stop request is drained, but only the one running service is
            // destroyed.
            while (shadowOf(mApp).getNextStoppedService() != null) {
                if (mUart != null) {
                    mUart.destroy();
                    mUart = null;
                }
            }
            Intent started = shadowOf(mApp).getNextStartedService();
            if (started != null && started.getExtras() != null) {  // binds are listed too
                // A later start reuses the running service with the new intent; otherwise a
                // service is built from the intent and created. The step index serves as the start
                // id.
                mUart = mUart != null ? mUart.withIntent(started) : Robolectric.buildService(UARTService.class, started).create();
                mUart.startCommand(0, i);
            }
        }
    }

    private long rows() {
        // Counts the locally stored spots for this user; an SQLException is rethrown as an
        // AssertionError because BooleanSupplier lambdas cannot throw checked exceptions.
        try {
            return ((BleSpotsDao) PersistenceManager.getInstance().getDao(BleSpotsEntity.class)).getBleSpotsCount(mUser.userId);
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
