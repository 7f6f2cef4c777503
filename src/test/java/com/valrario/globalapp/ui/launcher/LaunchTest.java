/*
 * Robolectric tests of LoginActivity, the launcher's first screen. They cover where the splash
 * ends, the logo animation, pages in the login_layout container surviving a recreate, and how
 * stored login preferences decide between staying put and opening MainActivity. Each test builds
 * the activity with setup(), which runs it up to resumed. It then reads the next started activity
 * from the activity's shadow. Nearly every test calls TestSupport.backend() first. The last test
 * seeds a saved profile and reruns Application.onCreate to check that UserSession reloads it.
 */
package com.valrario.globalapp.ui.launcher;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.transport.http.model.request.user.info.UserUpdateRequest;
import com.valrario.globalapp.ui.launcher.login.activity.LoginActivity;
import com.valrario.globalapp.ui.launcher.register.RegisterTobindFragment;
import com.valrario.globalapp.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valrario.globalapp.ui.launcher.LauncherFlow.top;
import static org.robolectric.Shadows.shadowOf;

/** The start screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void withoutLoginTheSplashEndsOnLoginAndRegister() {
        TestSupport.backend();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs everything posted to the main looper within the next five seconds, so the checks
        // see the screen after the splash rather than during it.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // No stored login, so the splash must not hand off to another activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.register_login_experience).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.register).getVisibility());
    }

    @Test
    public void theSplashLogoMovesUp() {
        // LauncherFlow.start() returns the activity already idled past the splash.
        LoginActivity activity = LauncherFlow.start();
        // Reads the page's mUpAnim field by reflection; if the field is renamed, getField throws
        // instead of letting the test pass.
        Animation up = ReflectionHelpers.getField(top(activity), "mUpAnim");
        // A negative end Y offset means the logo ends above where it started.
        assertTrue((Float) ReflectionHelpers.getField(up, "mToYValue") < 0);
    }

    @Test
    public void theBindPageSurvivesARotation() {
        TestSupport.backend();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // Puts the page on the back stack; commit() is asynchronous, hence the idle below before
        // recreating.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(R.id.login_layout, new RegisterTobindFragment(100)).addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();
        // Destroys and rebuilds the activity as a rotation does; get() afterwards returns the new
        // instance, whose fragment manager must restore the page from saved state.
        controller.recreate();
        assertTrue(top(controller.get()) instanceof RegisterTobindFragment);
        // Checks that the restored page also rebuilt its view with content2 visible, not just the
        // fragment object.
        assertEquals(View.VISIBLE, top(controller.get()).getView().findViewById(R.id.content2).getVisibility());
    }

    @Test
    public void theKnowTheBikePageSurvivesARotation() {
        TestSupport.backend();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(R.id.login_layout, new AppWebViewFragment(AppWebViewFragment.ACKNOWLEDGE_BIKE)).addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();
        controller.recreate();
        WebView page = (WebView) top(controller.get()).getView().findViewById(R.id.synopsis_webview);
        // The restored WebView must have loaded the acknowledged_700bike_url string again, so the
        // page's choice of content outlives the recreate.
        assertEquals(controller.get().getString(R.string.acknowledged_700bike_url), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aStoredLoginWithFinishedProfileGoesHome() {
        TestSupport.backend();
        UserLogInfoPref pref = new UserLogInfoPref(RuntimeEnvironment.getApplication());
        // A login token plus process2 = 1 makes a stored login with a finished profile; the test
        // further down sets the token alone.
        pref.setLoginBikeToken("token");
        pref.setProcess2(1);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Expected as soon as setup() returns, with no looper idling.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anExperienceTokenAloneGoesHome() {
        TestSupport.backend();
        // Only the experience token is set, with no login token and no process flags.
        new UserLogInfoPref(RuntimeEnvironment.getApplication()).setExperienceToken("trial");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredLoginWithUnfinishedProfileStaysOnTheSplash() {
        TestSupport.backend();
        // Same token as above but process2 left unset, so nothing may be started.
        new UserLogInfoPref(RuntimeEnvironment.getApplication()).setLoginBikeToken("token");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRestartKeepsTheProfileEditedBefore() {
        TestSupport.backend();
        UserUpdateRequest edit = new UserUpdateRequest();
        edit.setNickname("Ann");
        edit.setHeight("181");
        edit.setBirthday("1990");
        // Saves the edit through the DAO, with height and birthday stored as strings.
        ProfileDetailDao.getInstance(RuntimeEnvironment.getApplication()).dataSave(edit);
        // Reruns the application's onCreate as a restart would; this must load the saved profile
        // into UserSession.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("Ann", UserSession.getInstance().getNickname());
        // Height comes back as the int 181 from the string "181", and birthday likewise as 1990.
        assertEquals(181, UserSession.getInstance().getHeight());
        assertEquals(1990, UserSession.getInstance().getBirthday());
    }
}
