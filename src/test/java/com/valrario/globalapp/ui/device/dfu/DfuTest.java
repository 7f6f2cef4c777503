/*
 * Tests of updating a bike tracker's firmware from its detail screen. setUp binds one bike named
 * "Red", makes it the session's bike, and has binds to UARTService return a Uart that records
 * commands instead of sending them. The backend's HomeApi state holds the bike's firmware and the
 * released version; with 1.0 and 2.1, the update tap starts DfuActivity for a result. The tests
 * then follow the sequence: command over UART, firmware download, lost link, scan for the
 * bootloader under a swapped address, DfuService transfer, and the result back to the detail. One
 * test starts DfuService on its own to check its notification.
 */
package com.valrario.globalapp.ui.device.dfu;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.service.bike.device.uart.UARTService;
import com.valrario.globalapp.ui.data.RideSeed;
import com.valrario.globalapp.ui.device.DeviceDetailActivity;
import com.valrario.globalapp.ui.launcher.login.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.DeviceApi;
import backend.HomeApi;
import backend.State;
import no.nordicsemi.android.dfu.DfuBaseService;

import static com.valrario.globalapp.ui.device.DeviceManageTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The firmware update of a bike's tracker, and its notification. */
@RunWith(RobolectricTestRunner.class)
public class DfuTest {

    /**
     * The bound bike's IMEI, which is also the key of its entry in the firmware map.
     */
    private static final String IMEI = "860000000000501";

    /** The home screen's UART link: records what the screens send to the bike. */
    static class Uart extends UARTService.UARTBinder {
        /**
         * Commands in the order they were sent; the tests wait for the first one.
         */
        final List<String> sent = new ArrayList<String>();

        @Override
        public void send(String text) {
            sent.add(text);
        }
    }

    private State mState;
    private State.User mUser;
    private final Uart mUart = new Uart();
    private Application mApp;

    @Before
    public void setUp() {
        mState = TestSupport.backend().state();
        mUser = mState.user(RideSeed.login());
        DeviceApi.bind(mState, mUser, IMEI).nickname = "Red";
        UserSession.imei = IMEI;
        mApp = RuntimeEnvironment.getApplication();
        // A bindService call for the UARTService component receives mUart as its binder.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, UARTService.class), mUart);
    }

    /** The detail of a bike on firmware 1.0 with 2.1 released, after a tap on the update. */
    private Activity detailWithUpdate() {
        HomeApi.Home home = HomeApi.home(mState);
        home.firmware.put(IMEI, "1.0");
        home.bleVersion = "2.1";
        // Bluetooth must be on, or the tap only shows the tips dialog, as the third test checks.
        BluetoothAdapter.getDefaultAdapter().enable();
        Activity detail = detail(new Intent(mApp, DeviceDetailActivity.class).putExtra(DeviceDetailActivity.IMEI, IMEI));
        detail.findViewById(R.id.dfu_lyt).performClick();
        // peek leaves the started intent queued so the tests can take it later with
        // getNextStartedActivityForResult.
        TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        return detail;
    }

    /**
     * The bike restarts into its bootloader: the link drops, it advertises under the swapped
     * address, which the scan finds. Returns that address.
     */
    private static String restartIntoBootloader(DfuActivity dfu, Intent started) {
        Intent loss = new Intent("no.nordicsemi.android.nrftoolbox.BROADCAST_CONNECTION_STATE");
        // A connection state of -1, broadcast locally, stands for the lost link.
        LocalBroadcastManager.getInstance(dfu).sendBroadcast(loss.putExtra("no.nordicsemi.android.nrftoolbox.EXTRA_CONNECTION_STATE", -1));
        // One second of idling lets the screen handle the loss and register its LE scan.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String addr = started.getStringExtra("addr");
        // Swaps the last two bytes of the address: AA:BB:CC:DD:EE:FF becomes "AA:BB:CC:DD:" + "FF"
        // + ":EE", that is AA:BB:CC:DD:FF:EE.
        String boot = addr.substring(0, 12) + addr.substring(15) + addr.substring(11, 14);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Reports the device to the first registered scan callback with an RSSI of -40 and an
        // empty scan record.
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(adapter.getRemoteDevice(boot), -40, new byte[0]);
        return boot;
    }

    private Activity detail(Intent intent) {
        Activity a = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
        // The wait for "Red" shows the detail has loaded the bike from the server.
        TestSupport.waitFor(() -> "Red".contentEquals(((TextView) a.findViewById(R.id.nick_textview)).getText()));
        return a;
    }

    @Test
    public void theUpdateDownloadsSendsTheOtaCommandTransfersAndReportsSuccess() {
        Activity detail = detailWithUpdate();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        DfuActivity dfu = Robolectric.buildActivity(DfuActivity.class, started.intent).setup().get();
        TestSupport.waitFor(() -> !mUart.sent.isEmpty());
        // The first command the UART receives after DfuActivity starts.
        assertEquals("[\n\0\1\1\1" + "1]", mUart.sent.get(0));
        // The released firmware is saved as x3-2.1.zip in the "dfu" files directory, and its size
        // shows real content was written.
        assertTrue(new File(dfu.getExternalFilesDir("dfu"), "x3-2.1.zip").length() > 1000);

        String boot = restartIntoBootloader(dfu, started.intent);
        // Ten seconds of idling let the scan end and the transfer be started.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        Intent service = shadowOf(dfu).getNextStartedService();
        // Other services may start first, so intents are skipped until one names DfuService.
        while (service != null && !DfuService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(dfu).getNextStartedService();
        }
        // handleIntent runs the transfer synchronously on the test thread.
        Robolectric.buildIntentService(DfuService.class, service).create().handleIntent();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The transfer went to the bootloader address that the scan found.
        assertEquals(boot, DfuBaseService.lastDeviceAddress);
        assertEquals(100, ((ProgressBar) dfu.findViewById(R.id.indicate_pb)).getProgress());
        assertTrue(dfu.isFinishing());

        shadowOf(detail).receiveResult(started.intent, shadowOf(dfu).getResultCode(), null);
        assertTrue(shown(detail.getString(R.string.dfu_status_completed)));
        // The server's firmware record changes to 2.1 afterwards, so this is a wait rather than an
        // assertion.
        TestSupport.waitFor(() -> "2.1".equals(HomeApi.home(mState).firmware.get(IMEI)));
    }

    @Test
    public void leavingDuringTheScanStopsItAndStartsNoTransfer() {
        Intent started = shadowOf(detailWithUpdate()).getNextStartedActivityForResult().intent;
        DfuActivity dfu = Robolectric.buildActivity(DfuActivity.class, started).setup().get();
        TestSupport.waitFor(() -> !mUart.sent.isEmpty());

        // The bike is found under its swapped address, then the user leaves before the scan ends.
        restartIntoBootloader(dfu, started);
        dfu.onBackPressed();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        // No LE scan callback remains after leaving.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        // Drains every started service intent; none may name DfuService.
        for (Intent service; (service = shadowOf(dfu).getNextStartedService()) != null; ) {
            assertNotEquals(DfuService.class.getName(), service.getComponent().getClassName());
        }
    }

    @Test
    public void withBluetoothOffOrTheNewestFirmwareNothingStarts() {
        Activity detail = detail(new Intent(mApp, DeviceDetailActivity.class).putExtra(DeviceDetailActivity.IMEI, IMEI));
        detail.findViewById(R.id.dfu_lyt).performClick();
        // Bluetooth is off here, so the tap only shows the tips.
        assertTrue(shown(detail.getString(R.string.dfu_tips)));

        BluetoothAdapter.getDefaultAdapter().enable();
        detail.findViewById(R.id.dfu_lyt).performClick();
        // Without the versions that detailWithUpdate sets, the bike counts as up to date: the
        // newest message appears and no screen is started.
        TestSupport.waitFor(() -> shown(detail.getString(R.string.dfu_newest)));
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aTapOnTheUpdatesNotificationOpensTheDetail() {
        // "/none.zip" names no existing file; the service is run only so it posts its
        // notification.
        Intent transfer = new Intent(mApp, DfuService.class).putExtra(DfuBaseService.EXTRA_FILE_PATH, "/none.zip");
        Robolectric.buildIntentService(DfuService.class, transfer).create().handleIntent();
        Notification n = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(DfuBaseService.NOTIFICATION_ID);
        // The intent saved inside the notification's PendingIntent.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();

        Activity target = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        Intent top = shadowOf(target).getNextStartedActivity();
        // NotificationActivity starts two activities: the login screen, and the intent that top
        // holds.
        assertEquals(LoginActivity.class.getName(), shadowOf(target).getNextStartedActivity().getComponent().getClassName());
        // Opening top as a detail and seeing "Red" shows it leads to the bike's detail.
        detail(top);
        assertTrue(target.isFinishing());
    }
}
