/*
 * Robolectric tests of the bike list, the choice of default bike, binding a bike by scanning its
 * QR code, and unbinding from the detail screen. Each test binds bikes to a fresh user directly in
 * the backend state through DeviceApi and opens DeviceManageActivity. It then waits for the list
 * and checks both the names shown, with a "*" before the checked radio button, and the server's
 * record. The find, shown and tap helpers search dialog views by their text and are public, so
 * DfuTest reuses them.
 */
package com.valrario.globalapp.ui.device;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.zxing.activity.CaptureActivity;
import com.valrario.globalapp.component.zxing.encoding.QrCodeEncoder;
import com.valrario.globalapp.persistence.sharedpref.DeviceDetailDao;
import com.valrario.globalapp.persistence.sharedpref.user.UserIMEIDao;
import com.valrario.globalapp.ui.data.RideSeed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.DeviceApi;
import backend.State;
import camera.CameraFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device list, the default bike, adding a bike by its QR code, a bike's detail. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageTest {

    private State mState;
    private State.User mUser;

    @Before
    public void setUp() throws Exception {
        mState = TestSupport.backend().state();
        mUser = mState.user(RideSeed.login());
        // The session's IMEI is static, so it is cleared to keep a default from an earlier test
        // out of view.
        UserSession.imei = "";
        // The cache is a process-wide singleton holding the first test's preferences.
        java.lang.reflect.Field dao = DeviceDetailDao.class.getDeclaredField("sDeviceDetailDao");
        dao.setAccessible(true);
        // The field is static, so it is set with a null target.
        dao.set(null, null);
        // Clears QR frames that an earlier scan test may have left queued.
        CameraFrames.clear();
    }

    private static List<String> names(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        // Bike rows sit between the first position and the last two, so the loop runs from 1 up to
        // count - 3. For example, two bikes give a count of 5 and rows 1 and 2.
        for (int i = 1; i < adapter.getCount() - 2; i++) {
            View row = adapter.getView(i, null, list);
            boolean checked = ((RadioButton) row.findViewById(R.id.device_select_checkbox)).isChecked();
            // Two bikes with the first as default read "[*Red, Blue]".
            names.add((checked ? "*" : "") + ((TextView) row.findViewById(R.id.bike_name)).getText());
        }
        return names;
    }

    private static View row(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.listview);
        // Builds the row at that adapter position anew instead of reading a laid-out child.
        return list.getAdapter().getView(position, null, list);
    }

    /** The view showing the text (after a mark like "\u2714 "), or null. */
    public static View find(View v, String text) {
        // Matching on the end of the text ignores a leading mark; an empty text matches the first
        // TextView reached.
        if (v instanceof TextView && ((TextView) v).getText().toString().endsWith(text)) {
            return v;
        }
        View found = null;
        // The search is depth-first and stops at the first match in child order.
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    /** Whether a dialog shown so far holds the text. */
    public static boolean shown(String text) {
        // Every dialog shown so far is searched, so a dialog that has already closed still counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (find(d.getWindow().getDecorView(), text) != null) {
                return true;
            }
        }
        return false;
    }

    /** Taps the text (a button) in the latest dialog. */
    public static void tap(String text) {
        // performClick returns true only when a click listener ran, so the assertion fails on text
        // that is no button; text that is not found throws instead.
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick());
    }

    private Activity list() {
        // Each call builds and sets up a new activity, so a second call fetches the list again.
        return Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
    }

    @Test
    public void theListShowsTheCacheThenTheServersBikesDefaultFirst() {
        // The first bound bike becomes the default: it is listed first, checked, and stored both
        // in UserSession.imei and in UserIMEIDao.
        DeviceApi.bind(mState, mUser, "860000000000101").nickname = "Red";
        DeviceApi.bind(mState, mUser, "860000000000102").nickname = "Blue";
        Activity first = list();
        TestSupport.waitFor(() -> names(first).size() == 2);
        assertEquals("[*Red, Blue]", names(first).toString());
        assertEquals("860000000000101", UserSession.imei);
        assertEquals("860000000000101", new UserIMEIDao(first).getImei());

        // Offline, the cached list stays.
        DeviceApi.device(mState, mUser.userId, "860000000000102").nickname = "Green";
        // Port 1 on localhost refuses connections, so the next screen's server fetch fails.
        System.setProperty("backend.url", "http://localhost:1/bike");
        Activity offline = list();
        TestSupport.waitFor(() -> shown(offline.getString(R.string.network_error)));
        // The server now names the second bike Green, yet Red and Blue remain, so the names come
        // from the cache.
        assertEquals("[*Red, Blue]", names(offline).toString());
    }

    @Test
    public void choosingAnotherDefaultAsksThenMovesTheHighlight() {
        DeviceApi.bind(mState, mUser, "860000000000201").nickname = "Red";
        DeviceApi.bind(mState, mUser, "860000000000202").nickname = "Blue";
        Activity a = list();
        TestSupport.waitFor(() -> names(a).size() == 2);

        // Position 2 is Blue's row, and its radio button asks for confirmation before anything
        // changes.
        row(a, 2).findViewById(R.id.device_select_checkbox).performClick();
        assertTrue(shown("Make Blue your default bike?"));
        tap(a.getString(R.string.sure));
        TestSupport.waitFor(() -> names(a).get(1).equals("*Blue"));
        assertEquals("[Red, *Blue]", names(a).toString());
        // The change reaches both the server's default and the session.
        assertEquals("860000000000202", DeviceApi.defaultDevice(mState, mUser.userId).imei);
        assertEquals("860000000000202", UserSession.imei);
    }

    @Test
    public void scanningABikesCodeBindsItAndTheListGrows() throws Exception {
        DeviceApi.bind(mState, mUser, "860000000000301");
        Activity a = list();
        TestSupport.waitFor(() -> names(a).size() == 1);

        // With one bike, position 2 is the row after it, which starts the scanner for a result.
        row(a, 2).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The unreadable payload comes first, so the capture screen must get past it and finish on
        // the code whose URL carries the IMEI.
        CameraFrames.post(QrCodeEncoder.encode("bad code!", 200));
        CameraFrames.post(QrCodeEncoder.encode("http://bike.example/qr?imei=860000000000302&v=1", 200));
        TestSupport.waitFor(capture::isFinishing);
        // Binding happens before the capture result returns: the message is shown and the server
        // already holds two bikes.
        assertTrue(shown(a.getString(R.string.device_v1_bind_add)));
        assertEquals(2, DeviceApi.devices(mState, mUser.userId).size());

        // The capture screen's own result code and intent are fed back so the list reloads.
        shadowOf(a).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        TestSupport.waitFor(() -> names(a).size() == 2);
        // Bikes without a nickname show "Bike " and the IMEI's last four digits, so
        // 860000000000302 becomes Bike 0302; the first-bound 0301 stays the default.
        assertEquals("[*Bike 0301, Bike 0302]", names(a).toString());
    }

    @Test
    public void aResultWithoutTheSuccessFlagKeepsTheList() {
        DeviceApi.bind(mState, mUser, "860000000000601").nickname = "Red";
        Activity a = list();
        TestSupport.waitFor(() -> names(a).size() == 1);

        row(a, 2).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        // A result code of 200 with no data intent must leave the list as it was.
        shadowOf(a).receiveResult(scan.intent, 200, null);
        assertEquals("[*Red]", names(a).toString());
    }

    @Test
    public void aRowOpensItsDetailWhereTheBikeCanBeUnbound() {
        DeviceApi.bind(mState, mUser, "860000000000401").nickname = "Red";
        DeviceApi.bind(mState, mUser, "860000000000402").nickname = "Blue";
        Activity a = list();
        TestSupport.waitFor(() -> names(a).size() == 2);

        ListView list = (ListView) a.findViewById(R.id.listview);
        // With two bikes, position 2 is Blue.
        list.performItemClick(row(a, 2), 2, 2);
        ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        Activity detail = Robolectric.buildActivity(DeviceDetailActivity.class, open.intent).setup().get();
        TestSupport.waitFor(() -> "Blue".contentEquals(((TextView) detail.findViewById(R.id.nick_textview)).getText()));
        assertEquals("860000000000402", ((TextView) detail.findViewById(R.id.imei_textview)).getText().toString());
        String date = ((TextView) detail.findViewById(R.id.add_date_textview)).getText().toString();
        // The added date should begin with "Added on" and include the current year, since the bike
        // was bound today.
        assertTrue(date, date.startsWith("Added on ") && date.contains(String.valueOf(LocalDate.now().getYear())));

        detail.findViewById(R.id.delete_bind_lyt).performClick();
        // The confirmation is the latest dialog, which the detail screen shows; the string is
        // looked up through the list activity, which uses the same resources.
        tap(a.getString(R.string.sure));
        TestSupport.waitFor(detail::isFinishing);
        assertNull(DeviceApi.device(mState, mUser.userId, "860000000000402"));
        // Only the detail's result code comes back, and null data is enough for the list to
        // reload.
        shadowOf(a).receiveResult(open.intent, shadowOf(detail).getResultCode(), null);
        TestSupport.waitFor(() -> names(a).size() == 1);
        assertEquals("[*Red]", names(a).toString());
        // Only the unbound bike is gone from the server.
        assertNotNull(DeviceApi.device(mState, mUser.userId, "860000000000401"));
    }
}
