/*
 * Checks the push alias of a logged-in user and what each push type does while MainActivity is up.
 * home logs in through MainFragmentTest.login, builds MainActivity and asserts YunBaManager.alias
 * is "my_alias_" plus the user id. MainFragmentTest.push delivers a push of a given type with a
 * JSON fragment, and opens reads the intent behind the notification posted under that same number.
 * The first test drives activity lifecycles by hand, in the order a device would.
 */
package com.valrario.globalapp.transport.yunba;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.ui.data.BikeWarnActivity;
import com.valrario.globalapp.ui.launcher.LauncherFlow;
import com.valrario.globalapp.ui.launcher.login.activity.LoginActivity;
import com.valrario.globalapp.ui.main.MainActivity;
import com.valrario.globalapp.ui.main.MainFragmentTest;
import com.valrario.globalapp.ui.user.message.MessageCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.State;
import io.yunba.android.manager.YunBaManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alias, and what each push type does while the home screen is up. */
@RunWith(RobolectricTestRunner.class)
public class YunbaPushReceiverTest {

    /**
     * The current test's application, used for started activities, notifications and preferences.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    private MainActivity home() {
        State.User user = MainFragmentTest.login(TestSupport.backend());
        // The alias is checked only after the home screen is set up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("my_alias_" + user.userId, YunBaManager.alias);
        return activity;
    }

    private Intent opens(int id) {
        // The notification id equals the push type (700, 701, 714 below); the content intent's
        // saved intent tells which screen a tap opens.
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Screens change as Android does it: the old one pauses, the new one starts, then the old one stops. */
    @Test
    public void theftAlarmOpensTheAlarmScreenAfterLoginAndAgainAfterIgnore() {
        // All three process flags are set to 1 before the login, so the login starts MainActivity,
        // which started then asserts.
        State.User user = LauncherFlow.user("13900000701", "secret1");
        user.process0 = user.process1 = user.process2 = 1;
        LoginActivity login = LauncherFlow.login("13900000701", "secret1");
        Intent main = LauncherFlow.started(login, MainActivity.class);
        // A bare Instrumentation pauses the login screen before MainActivity is set up and stops
        // it afterwards.
        Instrumentation lifecycle = new Instrumentation();
        lifecycle.callActivityOnPause(login);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, main).setup();
        lifecycle.callActivityOnStop(login);

        // Two rounds prove the alarm opens again after the first one was ignored.
        for (int i = 0; i < 2; i++) {
            MainFragmentTest.push("700", "\"device\":{\"esn\":\"860001\",\"msg\":\"Your bike moved\"}");
            // One push both starts BikeWarnActivity at once and posts notification 700 that opens
            // it.
            Intent warn = shadowOf(mApp).getNextStartedActivity();
            assertEquals(BikeWarnActivity.class.getName(), warn.getComponent().getClassName());
            assertEquals(BikeWarnActivity.class.getName(), opens(700).getComponent().getClassName());
            // Home pauses, the alarm is set up, home stops; after ignore the alarm pauses, home
            // restarts and resumes, and only then is the alarm stopped and destroyed, so the next
            // round begins with home resumed.
            home.pause();
            ActivityController<BikeWarnActivity> alarm = Robolectric.buildActivity(BikeWarnActivity.class, warn).setup();
            home.stop();
            alarm.get().findViewById(R.id.bike_warn_ignore).performClick();
            alarm.pause();
            home.restart().start().resume();
            alarm.stop().destroy();
        }
    }

    @Test
    public void takeBackClearsTheLoginAndExits() {
        MainActivity activity = home();
        // Push 713 empties the bike token in UserLogInfoPref and finishes the home screen.
        MainFragmentTest.push("713", "\"device\":{\"esn\":\"860001\",\"msg\":\"Bike taken back\"}");
        assertTrue(new UserLogInfoPref(mApp).getLoginBikeToken().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lowBatteryAndNoticesOpenTheMessageCentre() {
        MainActivity activity = home();
        // 701 and 714 only post notifications that open MessageCenterActivity; the home screen
        // stays.
        MainFragmentTest.push("701", "\"device\":{\"esn\":\"860001\",\"msg\":\"Battery low\"}");
        MainFragmentTest.push("714", "\"notice\":{\"title\":\"Ride day\"}");
        assertEquals(MessageCenterActivity.class.getName(), opens(701).getComponent().getClassName());
        assertEquals(MessageCenterActivity.class.getName(), opens(714).getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theftAlarmsWithoutAnEsnOrWithEsn0DoNotKeepTheNextEsnOut() {
        home();
        // An alarm with no esn and one with esn "0" come first; the third must still leave
        // "860001" in UserSession.deviceEsn.
        MainFragmentTest.push("700", "\"device\":{\"msg\":\"Your bike moved\"}");
        MainFragmentTest.push("700", "\"device\":{\"esn\":\"0\",\"msg\":\"Your bike moved\"}");
        MainFragmentTest.push("700", "\"device\":{\"esn\":\"860001\",\"msg\":\"Your bike moved\"}");
        assertEquals("860001", UserSession.deviceEsn);
    }
}
