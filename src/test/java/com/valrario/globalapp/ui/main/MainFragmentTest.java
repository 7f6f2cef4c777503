/*
 * Drives MainActivity's home screen against the test backend. Each test logs in a fresh user,
 * seeds backend state (bound bikes, home texts, uploaded images, versions, messages), then waits
 * on views, dialogs, started intents or fragments. The static helpers login, push, dialogWith and
 * find are also used by BleSyncTest. TestSupport.waitFor polls, because backend answers arrive
 * asynchronously. Setting the backend.url property to an address the tests treat as offline
 * switches a test to the no-network branch.
 */
package com.valrario.globalapp.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.view.scrollview.CustomLinerLayout;
import com.valrario.globalapp.persistence.db.chat.ChatUri;
import com.valrario.globalapp.persistence.sharedpref.main.MainPageDataDao;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.HttpCommonService;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.ble.BleSpotUploadRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.ui.data.BikeDataActivity;
import com.valrario.globalapp.ui.data.BikeMapActivity;
import com.valrario.globalapp.ui.device.DeviceDetailFragment;
import com.valrario.globalapp.ui.device.DeviceManageActivity;
import com.valrario.globalapp.ui.user.UserInfoFragment;
import com.valrario.globalapp.ui.user.chat.customer.ComposeMessageFragment;
import com.valrario.globalapp.ui.user.friends.fragment.RankFragmentParent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.DeviceApi;
import backend.HomeApi;
import backend.MessageApi;
import backend.State;

import io.yunba.android.manager.YunBaManager;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    private BackendServer mServer;
    private State.User mUser;

    @Before
    public void setUp() {
        mServer = TestSupport.backend();
        mUser = login(mServer);
    }

    /** A new user, logged in as LoginFragment leaves it: the session's tokens and the user id stored. */
    public static State.User login(BackendServer server) {
        // The phone number comes from the user count, so each call gets a distinct one: with no
        // users it is 13910000000, with one user 13910000001.
        State.User user = server.state().addUser("86", "139" + (10000000 + server.state().users().size()), State.md5("secret1"));
        // The photo URL points at the backend's upload path named after the user id, where a test
        // can place an image.
        user.photo = server.baseUrl() + "/upload/files/head" + user.userId + ".jpg";
        // Creates the server-side session, whose tokens are then written to the preferences as a
        // real login would write them.
        State.Session s = server.state().login(user);
        UserLogInfoPref pref = new UserLogInfoPref(RuntimeEnvironment.getApplication());
        pref.setLoginPassToken(s.passToken);
        pref.setLoginBikeToken(s.bikeToken);
        pref.saveUserId(user.userId);
        // The in-memory session needs the user id as well as the stored preferences.
        UserSession.getInstance().setUserId(user.userId);
        return user;
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Uploads track points of the bike as the BLE sync does. */
    private void upload(String imei, String points) {
        BleSpotUploadRequest request = new BleSpotUploadRequest();
        request.setImei(imei);
        request.setData(points);
        // A one-slot array is a mutable holder the anonymous callback can write to; it receives
        // either the result or the error code.
        final Object[] done = new Object[1];
        // UICallbackListener takes an owning activity, so a bare one is built just for this
        // callback.
        Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceManager.getInstance().getService(HttpCommonService.class).excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener<SimpleData>(owner) {
            @Override
            public void handleSuccess(SimpleData result) {
                done[0] = result;
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                done[0] = errorCode;
            }
        });
        // Returns once either branch has answered; whether the upload succeeded is not checked
        // here.
        TestSupport.waitFor(() -> done[0] != null);
    }

    /** A push as the Yunba service delivers it (YunbaPushReceiver is registered for it). */
    public static void push(String type, String part) {
        Intent intent = new Intent(YunBaManager.MESSAGE_RECEIVED_ACTION);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The payload is a JSON object with the type and a millisecond ptime; part must be one or
        // more JSON members without braces, such as "\"k\":1".
        intent.putExtra(YunBaManager.MQTT_MSG, "{\"type\":\"" + type + "\",\"ptime\":\"" + System.currentTimeMillis()
                + "\"," + part + "}");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idles the main looper so the registered receiver has run before this returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The shown dialog holding that text, or null. */
    static Dialog dialogWith(String text) {
        // Only dialogs still showing count, since ShadowDialog also keeps dismissed ones.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) {
                return d;
            }
        }
        return null;
    }

    static View find(View v, String text) {
        // A depth-first search that returns the first TextView whose text equals the given string
        // exactly.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The loop condition doubles as the ViewGroup check, so leaf views skip the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view shows the 1x1 image the stand-in served (the placeholders are 48x48). */
    private static boolean bitmap(Activity a, int id) {
        android.graphics.drawable.Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        return d instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getWidth() == 1;
    }

    private static int icon(Activity a) {
        // The shadow reports the drawable resource the image was created from, which tells the
        // lock and unlock selectors apart.
        return shadowOf(((ImageView) a.findViewById(R.id.image_defence)).getDrawable()).getCreatedFromResId();
    }

    private static void drag(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves at quarter steps 20 ms apart, then the up at t + 100; for dx 400 the
            // moves pass x 200, 300, 400 and 500.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100 + dx * i / 4, 300, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 300, 0));
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, so it reads as a tap rather than a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    private static boolean shows(MainActivity a, Class<?> fragment) {
        // Runs pending transactions first, so a fragment just added by a click is already listed.
        a.getSupportFragmentManager().executePendingTransactions();
        for (Object f : a.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return true;
            }
        }
        return false;
    }

    private void noGuide() {
        // Marks the app as not freshly installed, so the guide overlay stays hidden and cannot
        // catch the taps and drags.
        ProfileDetailDao.getInstance(RuntimeEnvironment.getApplication()).saveData("isFirstInstall", "n");
    }

    @Test
    public void homeShowsTodayFromTheStandInThenFromTheCache() throws Exception {
        DeviceApi.Device bike = DeviceApi.bind(mServer.state(), mUser, "860001000000001");
        // Armed on the server, so the home icon should show the locked selector.
        bike.defence = 1;
        HomeApi.home(mServer.state()).coverText = "Ride on";
        byte[] png = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        // The same image is served as both cover and head; the bitmap helper recognises it by its
        // width.
        mServer.state().addUpload("cover" + mUser.userId + ".png", "image/png", png);
        mServer.state().addUpload("head" + mUser.userId + ".jpg", "image/png", png);
        HomeApi.home(mServer.state()).coverPic = "cover" + mUser.userId + ".png";
        // The points carry today's date so that they fall into the home screen's figures for
        // today.
        String day = LocalDate.now().toString();
        // 0.01 degree of latitude north (1.1 km) in 5 minutes
        upload(bike.imei, "[[1,\"" + day + " 08:00:00\",31.00,121.0,5,10,0,\"UTC\"],"
                + "[1,\"" + day + " 08:05:00\",31.01,121.0,5,10,1100,\"UTC\"]]");

        MainActivity activity = start();
        TestSupport.waitFor(() -> "Ride on".equals(text(activity, R.id.raise_textview)));
        // 1.1 km on screen matches the 1100 carried in the second point.
        assertEquals("1.1", text(activity, R.id.data_info_km));
        assertEquals("33", text(activity, R.id.data_info_kcal));
        assertEquals(R.drawable.main_lockon_selector, icon(activity));
        TestSupport.waitFor(() -> bitmap(activity, R.id.adver_imageview) && bitmap(activity, R.id.user_head));
        // The home data is cached in preferences with the full cover URL and a head URL that
        // starts with the user's photo URL.
        MainPageDataDao cache = new MainPageDataDao(activity);
        assertEquals(mServer.baseUrl() + "/upload/files/cover" + mUser.userId + ".png", cache.getBgCover());
        assertTrue(cache.getUserHead().startsWith(mUser.photo + "!c"));

        // With the backend out of reach, a new home still shows the same cover text and distance
        // from the cache.
        System.setProperty("backend.url", "http://localhost:1/bike");
        MainActivity offline = start();
        TestSupport.waitFor(() -> "Ride on".equals(text(offline, R.id.raise_textview)));
        assertEquals("1.1", text(offline, R.id.data_info_km));
    }

    @Test
    public void lockAndUnlockChangeTheIconAndTheBike() {
        DeviceApi.Device bike = DeviceApi.bind(mServer.state(), mUser, "860001000000002");
        MainActivity activity = start();
        TestSupport.waitFor(() -> bike.imei.equals(UserSession.imei));
        // A newly bound bike starts unarmed.
        assertEquals(R.drawable.main_lockoff_selector, icon(activity));
        // Each click sends one lock or unlock request, and the icon changes only after the server
        // has applied it.
        activity.findViewById(R.id.def_layout).performClick();
        TestSupport.waitFor(() -> icon(activity) == R.drawable.main_lockon_selector);
        assertEquals(1, bike.defence);
        activity.findViewById(R.id.def_layout).performClick();
        TestSupport.waitFor(() -> icon(activity) == R.drawable.main_lockoff_selector);
        assertEquals(0, bike.defence);
    }

    @Test
    public void aLockRefusedForAnEndedSessionKeepsTheIconAndOpensTheNotice() {
        DeviceApi.Device bike = DeviceApi.bind(mServer.state(), mUser, "860001000000008");
        MainActivity activity = start();
        TestSupport.waitFor(() -> bike.imei.equals(UserSession.imei));
        // Ends the session on the server, so the next lock request is refused.
        mServer.state().logout(new UserLogInfoPref(activity).getLoginPassToken());
        View lock = activity.findViewById(R.id.def_layout);
        lock.performClick();
        // The button is disabled while the request is in flight and enabled again once the refusal
        // arrives.
        assertFalse(lock.isEnabled());
        TestSupport.waitFor(lock::isEnabled);
        // The refusal opens RemoteLoginActivity, while the icon and the bike both stay unlocked.
        assertEquals(RemoteLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.drawable.main_lockoff_selector, icon(activity));
        assertEquals(0, bike.defence);
    }

    @Test
    public void offlineWithoutACacheSaysTheNetworkIsDown() {
        // A fresh user has no cache, so going offline brings the network-error dialog and the
        // distance stays 0.
        System.setProperty("backend.url", "http://localhost:1/bike");
        MainActivity activity = start();
        TestSupport.waitFor(() -> dialogWith(activity.getString(R.string.network_error)) != null);
        assertEquals("0", text(activity, R.id.data_info_km));
    }

    @Test
    public void locateOpensTheMapAtTheLatestPointAndA702PushAddsOne() {
        DeviceApi.Device bike = DeviceApi.bind(mServer.state(), mUser, "860001000000003");
        // The latest position the home data serves for this bike.
        HomeApi.home(mServer.state()).positions.put(bike.imei, new double[] {31.5, 121.5});
        MainActivity activity = start();
        TestSupport.waitFor(() -> bike.imei.equals(UserSession.imei));
        activity.findViewById(R.id.loc_layout).performClick();
        Intent[] started = new Intent[1];
        // The started intent is captured inside the polling lambda, so it is not fetched a second
        // time.
        TestSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertEquals(BikeMapActivity.class.getName(), next.getComponent().getClassName());
        // Opening the map asks the server to follow the bike.
        assertEquals(1, bike.follow);

        org.robolectric.android.controller.ActivityController<BikeMapActivity> map =
                Robolectric.buildActivity(BikeMapActivity.class, next).setup();
        // Positions are shown as latitude and longitude with six decimals.
        TestSupport.waitFor(() -> "31.500000, 121.500000".equals(text(map.get(), R.id.bike_warn_loaction)));
        // A 702 push carries a new position for the bike, keyed by its ESN.
        push("702", "\"device\":{\"esn\":\"" + bike.imei + "\",\"lat\":\"31.6\",\"lng\":\"121.7\"}");
        TestSupport.waitFor(() -> "31.600000, 121.700000".equals(text(map.get(), R.id.bike_warn_loaction)));
        map.pause().stop().destroy();
        // Destroying the map turns following off again on the server.
        TestSupport.waitFor(() -> bike.follow == 0);
    }

    @Test
    public void todayPanelAvatarRankAndSwipesOpenTheirScreens() {
        DeviceApi.bind(mServer.state(), mUser, "860001000000004");
        noGuide();
        MainActivity activity = start();
        // The last digits identify this test's bike, so the wait ends once its binding has reached
        // the session.
        TestSupport.waitFor(() -> UserSession.imei.endsWith("04"));
        tap(activity.findViewById(R.id.today_data_layout));
        assertEquals(BikeDataActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.usercenter_lyt).performClick();
        assertTrue(shows(activity, UserInfoFragment.class));
        activity.onBackPressed();
        assertFalse(shows(activity, UserInfoFragment.class));
        activity.findViewById(R.id.userrank_lyt).performClick();
        assertTrue(shows(activity, RankFragmentParent.class));
        activity.onBackPressed();

        // A 400 px drag right on the top bar opens the user screen; a drag left on the today panel
        // opens the ranking.
        drag(activity.findViewById(R.id.top_layout), 400);
        assertTrue(shows(activity, UserInfoFragment.class));
        activity.onBackPressed();
        drag(activity.findViewById(R.id.today_data_layout), -400);
        assertTrue(shows(activity, RankFragmentParent.class));
    }

    @Test
    public void aPullOnAPhoneWithoutBleSaysSoAndEndsTheHeader() {
        DeviceApi.bind(mServer.state(), mUser, "860001000000009");
        MainActivity activity = start();
        TestSupport.waitFor(() -> UserSession.imei.endsWith("09"));
        View page = activity.findViewById(R.id.entire_layout);
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(dialogWith(activity.getString(R.string.no_ble)) != null);
        assertEquals(View.GONE, activity.findViewById(R.id.header_layout).getVisibility());
    }

    @Test
    public void chatIntentsToTheOpenHomeStackOneChatOverOneHome() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        Intent chat = new Intent(controller.get(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The same REORDER_TO_FRONT chat intent is delivered twice to the running home.
        controller.newIntent(chat);
        controller.newIntent(chat);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int homes = 0, chats = 0;
        for (Object f : controller.get().getSupportFragmentManager().getFragments()) {
            homes += f instanceof MainFragment ? 1 : 0;
            chats += f instanceof ComposeMessageFragment ? 1 : 0;
        }
        // Two deliveries still leave one home fragment and one chat fragment, so the second
        // delivery does not stack another chat.
        assertEquals(1, homes);
        assertEquals(1, chats);
    }

    @Test
    public void aDestroyedHomeNoLongerWatchesTheChats() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        android.net.Uri uri = ChatUri.getUriByPath(ChatUri.SESSION_CHG);
        // The home registers exactly one observer on the session-change chat URI and removes it on
        // destroy.
        assertEquals(1, shadowOf(controller.get().getContentResolver()).getContentObservers(uri).size());
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(controller.get().getContentResolver()).getContentObservers(uri).size());
    }

    @Test
    public void withoutABikeTheDialogOpensDeviceManagement() {
        MainActivity activity = start();
        String title = activity.getString(R.string.main_nodevice_title);
        TestSupport.waitFor(() -> dialogWith(title) != null);
        // Confirming the no-device dialog starts device management and dismisses the dialog.
        dialogWith(title).findViewById(R.id.confirm).performClick();
        assertEquals(DeviceManageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(dialogWith(title));
    }

    @Test
    public void aNewerFirmwareBringsTheUpdateDialog() {
        DeviceApi.bind(mServer.state(), mUser, "860001000000005");
        HomeApi.Home home = HomeApi.home(mServer.state());
        // The bike reports firmware 1.0 while 1.2 is offered, which brings up the update dialog.
        home.firmware.put("860001000000005", "1.0");
        home.bleVersion = "1.2";
        home.bleTitle = "Firmware 1.2";
        MainActivity activity = start();
        TestSupport.waitFor(() -> dialogWith("Firmware 1.2") != null);
        find(dialogWith("Firmware 1.2").getWindow().getDecorView(), activity.getString(R.string.to_update)).performClick();
        assertTrue(shows(activity, DeviceDetailFragment.class));
        // the detail's own request is answered before the test ends
        TestSupport.waitFor(() -> "Bike 0005".contentEquals(((TextView) activity.findViewById(R.id.nick_textview)).getText()));
    }

    @Test
    public void theAppUpdateIsOfferedOnStartAndNoUpdateIsSaidWhenAsked() {
        HomeApi.Home home = HomeApi.home(mServer.state());
        home.appVersion = "1.1";
        // The offered app version; the dialog is found by the title set here.
        home.appTitle = "Version 1.1";
        MainActivity activity = start();
        TestSupport.waitFor(() -> dialogWith("Version 1.1") != null);
        find(dialogWith("Version 1.1").getWindow().getDecorView(), activity.getString(R.string.to_update)).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The update button opens the backend's APK download URL with ACTION_VIEW.
        assertEquals(mServer.baseUrl() + "/download/app-1.1.apk", view.getDataString());

        home.appVersion = "1.0";
        // After an explicit check with no newer version, the no-update result is reported in a
        // dialog.
        activity.checkVersion(true);
        TestSupport.waitFor(() -> dialogWith(activity.getString(R.string.setting_no_update)) != null);
    }

    @Test
    public void theUnreadDotShowsForAChatMessageOrANotice() {
        MainActivity activity = start();
        View dot = activity.findViewById(R.id.unread_image);
        // The profile photo reaching the session marks the end of the home's first load.
        TestSupport.waitFor(() -> mUser.photo.equals(UserSession.photo));
        assertEquals(View.GONE, dot.getVisibility());
        // A 715 push carrying a one-to-one chat addressed to this user lights the dot.
        push("715", "\"oneChat\":{\"fromUid\":\"700\",\"toUid\":\"" + mUser.userId + "\",\"content\":\"Hello\"}");
        TestSupport.waitFor(() -> dot.getVisibility() == View.VISIBLE);

        State.User other = login(mServer);
        // An unread notice on the server for a second user also lights the dot on a freshly
        // started home.
        MessageApi.add(mServer.state(), other.userId, false, "Ride day", null);
        MainActivity next = start();
        TestSupport.waitFor(() -> other.photo.equals(UserSession.photo));
        assertEquals(View.VISIBLE, next.findViewById(R.id.unread_image).getVisibility());
    }

    @Test
    public void theGuideShowsOnTheFirstStartOnly() {
        MainActivity first = start();
        View guide = first.findViewById(R.id.guide_page);
        TestSupport.waitFor(() -> guide.getVisibility() == View.VISIBLE);
        tap(guide);
        // A tap on the guide and then one on the page hide the overlay.
        tap(first.findViewById(R.id.entire_layout));
        assertEquals(View.GONE, guide.getVisibility());

        MainActivity second = start();
        TestSupport.waitFor(() -> mUser.photo.equals(UserSession.photo));
        // The second start does not show the guide again.
        assertEquals(View.GONE, second.findViewById(R.id.guide_page).getVisibility());
    }

    @Test
    public void backClosesTheLockPanelThenExits() {
        DeviceApi.bind(mServer.state(), mUser, "860001000000006");
        noGuide();
        MainActivity activity = start();
        TestSupport.waitFor(() -> UserSession.imei.endsWith("06"));
        ((CustomLinerLayout) activity.findViewById(R.id.entire_layout)).invokeUpAnim();
        // The lock panel was opened directly by invokeUpAnim, and getIsExecute reports it as open.
        MainFragment home = (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(home.getIsExecute());
        // The first back only closes the panel; the second back finishes the activity.
        activity.onBackPressed();
        assertFalse(home.getIsExecute());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
