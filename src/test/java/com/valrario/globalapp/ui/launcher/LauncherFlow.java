package com.valrario.globalapp.ui.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.ui.launcher.login.activity.LoginActivity;
import com.valrario.globalapp.ui.launcher.login.fragment.LoginFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.State;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the launcher screens as a user would: the start screen, the page on top of login_layout,
 * typing, tapping, and what the latest dialog says.
 */
public final class LauncherFlow {

    private LauncherFlow() {
    }

    /** The start screen once the splash has shown Login / Register. */
    public static LoginActivity start() {
        TestSupport.backend();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return activity;
    }

    /** A new user with that phone (+86) and password, as registration would leave them. */
    public static State.User user(String phone, String password) {
        return TestSupport.backend().state().addUser("86", phone, State.md5(password));
    }

    /** The start screen, Login, phone and password, Log in; waits for the answer. */
    public static LoginActivity login(String phone, String password) {
        LoginActivity activity = start();
        click(activity, R.id.login);
        type(activity, R.id.register_username, phone);
        type(activity, R.id.register_pwd, password);
        click(activity, R.id.register_next);
        TestSupport.waitFor(() -> activity.isFinishing() || !(top(activity) instanceof LoginFragment)
                || shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    /** The page on top of the launcher's container. */
    public static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.login_layout);
    }

    public static View view(Activity activity, int id) {
        if (activity instanceof FragmentActivity && top((FragmentActivity) activity) != null) {
            return top((FragmentActivity) activity).getView().findViewById(id);
        }
        return activity.findViewById(id);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        view(activity, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps, then waits until the latest dialog says something other than before. */
    public static String clickForDialog(Activity activity, int id) {
        Dialog before = ShadowDialog.getLatestDialog();
        click(activity, id);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before && dialogText() != null);
        return dialogText();
    }

    /** The first text of the latest dialog, or null. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : text(dialog.getWindow().getDecorView());
    }

    private static String text(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** The activity the screen started next, checked to be of that class. */
    public static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }
}
