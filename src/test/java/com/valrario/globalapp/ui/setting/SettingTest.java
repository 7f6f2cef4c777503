/*
 * Drives each settings screen on the home screen's fragment stack against the in-process test
 * backend. The screen's effects are checked in two places: backend state and the dialogs, toasts
 * or started intents that Robolectric records. The helpers keep one MainActivity in mMain and
 * always act on the fragment currently shown in its body container. Some tests change shared
 * backend data or app singletons and either put them back or log in again before checking.
 */
package com.valrario.globalapp.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.ui.launcher.LauncherFlow;
import com.valrario.globalapp.ui.launcher.login.activity.LoginActivity;
import com.valrario.globalapp.ui.launcher.register.ProtocolActivity;
import com.valrario.globalapp.ui.main.MainActivity;
import com.valrario.globalapp.ui.setting.fragment.ProblemFragment;
import com.valrario.globalapp.ui.setting.fragment.ProfileEditorFragment;
import com.valrario.globalapp.ui.user.UserInfoFragmentTest;
import com.valrario.globalapp.ui.user.chat.customer.ComposeMessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.HomeApi;
import backend.State;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static com.valrario.globalapp.ui.user.UserInfoFragmentTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and its screens, reached from the user centre. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * The home screen the helpers act on; set by openSettings and replaced whenever a test logs in
     * again.
     */
    private MainActivity mMain;

    /** The user of that phone (password secret1) on the home screen, then user centre, then settings. */
    private void openSettings(String phone) {
        // The nickname is built from the phone's last four digits, so "13700000001" gives "Rider
        // 0001".
        mMain = UserInfoFragmentTest.home(phone, "Rider " + phone.substring(7));
        click(R.id.usercenter_lyt);
        click(R.id.setting_fragment);
        assertTrue(top(mMain) instanceof SettingFragment);
    }

    /**
     * Delegates to the shared helper, which clicks in the top fragment's view and then idles the
     * main looper so fragment changes have committed.
     */
    private void click(int id) {
        UserInfoFragmentTest.click(mMain, id);
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /**
     * Looks only in the fragment currently shown, so an id resolves only after navigating to the
     * screen that holds it.
     */
    private View view(int id) {
        return top(mMain).getView().findViewById(id);
    }

    private static State state() {
        return TestSupport.backend().state();
    }

    /** Taps, waits for the condition, returns what the latest dialog says. */
    private String clickAndWait(int id, BooleanSupplier until) {
        // The dialog shown before the tap is kept so that the wait below ignores a dialog left
        // over from an earlier step and waits for a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        click(id);
        // All three must hold at once: the caller's backend condition, a new dialog, and readable
        // dialog text.
        TestSupport.waitFor(() -> until.getAsBoolean() && ShadowDialog.getLatestDialog() != before
                && LauncherFlow.dialogText() != null);
        return LauncherFlow.dialogText();
    }

    private String clickForDialog(int id) {
        // For taps whose only visible outcome is the dialog.
        return clickAndWait(id, () -> true);
    }

    private String string(int id) {
        return mMain.getString(id);
    }

    /**
     * Each call removes one intent from the application's record of started activities, so calls
     * return them in start order and then null.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Drags the wheel up by that many rows, as a finger would. */
    private static void drag(View wheel, int rows) {
        // The drag distance assumes the wheel shows five rows at a time; a wheel 250 pixels tall
        // gives 50 pixels per row, so 75 rows is a 3750-pixel upward drag.
        int dy = rows * wheel.getHeight() / 5;
        long t = SystemClock.uptimeMillis();
        // The down, move and up events are spaced one second apart, which keeps the gesture a slow
        // drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 400 - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 400 - dy, 0));
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void settingsShowTheAppVersion() {
        openSettings("13700000001");
        // "1.0" is the version the backend's home data holds, and it matches what the next test
        // puts back.
        assertEquals("1.0", text(R.id.setting_version));
    }

    @Test
    public void updateCheckSaysNoneOrOffersTheNewerRelease() {
        openSettings("13700000002");
        assertEquals(string(R.string.setting_no_update), clickForDialog(R.id.setting_update_layout));

        // Changing the backend's home record changes what the next update check reports; the
        // finally block restores it so later tests see no update.
        HomeApi.Home home = HomeApi.home(state());
        home.appVersion = "2.0";
        home.appTitle = "Version 2.0";
        try {
            // With a newer version, the dialog shows the release title instead of the no-update
            // text.
            assertEquals("Version 2.0", clickForDialog(R.id.setting_update_layout));
        } finally {
            home.appVersion = "1.0";
            home.appTitle = "New version";
        }
        // The update dialog is still the latest one, so its button is looked up in that dialog's
        // views.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickText(dialog, string(R.string.to_update));
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download is handed to a browser-style view intent whose address ends with the new
        // version's file.
        assertTrue(download.getDataString().endsWith("/download/app-2.0.apk"));
    }

    /**
     * Searches the view tree depth-first; a match is clicked and its own children are not
     * searched, but sibling views still are, so every matching TextView is clicked.
     */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            ShadowLooper.idleMainLooper();
            return;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    @Test
    public void logoutEndsTheSessionClearsTheLoginAndShowsTheSplash() {
        openSettings("13700000003");
        UserLogInfoPref pref = new UserLogInfoPref(mMain);
        // The pass token is read before logout because the wait below needs it to look up the
        // backend session.
        String passToken = pref.getLoginPassToken();
        assertEquals(string(R.string.setting_exit_tip), clickForDialog(R.id.setting_exit));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.sure));
        // Logout counts as done only when the backend has dropped the session and the locally
        // stored bike token is empty.
        TestSupport.waitFor(() -> state().session(passToken) == null && pref.getLoginBikeToken().isEmpty());
        Intent next = nextStarted();
        // Other activities may be started along the way, so intents are skipped until one names
        // LoginActivity.
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Five seconds of looper time lets the splash finish any delay before the login button is
        // checked.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login).getVisibility());
    }

    @Test
    public void profileEditsWithTheWheelsAreSavedAndShownAfterARestart() {
        String phone = "13700000004";
        openSettings(phone);
        click(R.id.setting_edit_layout);
        assertTrue(top(mMain) instanceof ProfileEditorFragment);
        type(R.id.setting_person_edit_name, "Wheelie");
        type(R.id.setting_person_edit_signature, "Morning rides");
        click(R.id.setting_person_edit_height_layout);
        // The assertions below fix the wheels' expected landing values: 75 rows give height 175,
        // 25 rows give weight 65, 95 rows give birth year 1990, and one row moves gender to
        // female.
        drag(view(R.id.height_wheel), 75);
        click(R.id.setting_person_edit_weight_layout);
        drag(view(R.id.weight_wheel), 25);
        click(R.id.setting_person_edit_birth_layout);
        drag(view(R.id.birth_wheel), 95);
        click(R.id.setting_person_edit_gender);
        drag(view(R.id.gender_wheel), 1);
        assertEquals("175", text(R.id.setting_person_edit_height));
        assertEquals(string(R.string.female), text(R.id.setting_person_edit_gender));

        State.User user = state().userByPhone("86", phone);
        // The tap counts as saved once the backend's stored height is the string "175" and the
        // dialog ends with the success text.
        assertTrue(clickAndWait(R.id.top_title_right_layout, () -> "175".equals(user.height)).endsWith(string(R.string.save_success)));
        // The backend keeps gender as "F", and weight and birthday as the plain wheel values.
        assertEquals("Wheelie/Morning rides/F/65/1990", user.nickname + "/" + user.signature + "/" + user.gender
                + "/" + user.weight + "/" + user.birthday);

        // restart: a new process knows no profile; the user logs in again
        UserSession session = UserSession.getInstance();
        // Every profile field of the session singleton and the stored login info is cleared, so
        // whatever the editor shows after the new login must come back from the backend.
        session.setNickname(null);
        session.setSignature(null);
        session.setGender(null);
        session.setHeight(0);
        session.setWeight(0);
        session.setBirthday(0);
        new UserLogInfoPref(mMain).clear();
        LoginActivity login = LauncherFlow.login(phone, "secret1");
        mMain = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        click(R.id.usercenter_lyt);
        click(R.id.setting_fragment);
        click(R.id.setting_edit_layout);
        // The editor's fields are read in a different order from the backend check above, with
        // gender last as the localized word.
        assertEquals("Wheelie/Morning rides/175/65/1990/" + string(R.string.female),
                text(R.id.setting_person_edit_name) + "/" + text(R.id.setting_person_edit_signature) + "/"
                        + text(R.id.setting_person_edit_height) + "/" + text(R.id.setting_person_edit_weight) + "/"
                        + text(R.id.setting_person_edit_birth) + "/" + text(R.id.setting_person_edit_gender));
    }

    /** An emoji typed at the end past the weighted cap is taken back whole, not half of it. */
    @Test
    public void anEmojiPastTheNicknameOrSignatureCapIsTakenBackWhole() {
        openSettings("13700000016");
        click(R.id.setting_edit_layout);
        // Each pair is a field and how many ASCII letters to fill it with before the emoji: 18 for
        // the name, 28 for the signature, both taken from the start of a 30-letter string.
        int[][] fields = {{R.id.setting_person_edit_name, 18}, {R.id.setting_person_edit_signature, 28}};
        for (int[] field : fields) {
            EditText edit = (EditText) view(field[0]);
            String kept = "abcdefghijabcdefghijabcdefghij".substring(0, field[1]);
            edit.setText(kept);
            edit.setSelection(kept.length());
            // The emoji is one surrogate pair, two chars; the text must come back equal to the
            // letters alone, so both chars are removed together.
            edit.getText().insert(kept.length(), "\uD83D\uDE00");
            assertEquals(kept, edit.getText().toString());
        }
    }

    @Test
    public void aFailedHeadUploadSaysSoAndTheNextOneGoesThrough() throws Exception {
        openSettings("13700000031");
        Fragment settings = top(mMain);
        // A small 32 by 32 JPEG at quality 90 is written where the app looks for the cropped
        // image, so the upload has a real file to send.
        File cropped = new File(LocaleUtils.getCroppedImagePath());
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Port 1 on localhost has nothing listening, so the first upload fails and the failure
        // toast is shown.
        System.setProperty("backend.url", "http://localhost:1/bike");
        // The crop result is delivered straight to the fragment, with no data intent, as the crop
        // screen would return it.
        settings.onActivityResult(LocaleUtils.REQUEST_CROP, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> string(R.string.failed_upload_img).equals(ShadowToast.getTextOfLatestToast()));

        State.User user = TestSupport.backend().state().userByPhone("86", "13700000031");
        settings.onActivityResult(LocaleUtils.REQUEST_CROP, Activity.RESULT_OK, null);
        // Success needs the backend photo to be an uploaded address and the session's photo to
        // hold the same value.
        TestSupport.waitFor(() -> user.photo.contains("/upload/") && user.photo.equals(UserSession.photo));
    }

    @Test
    public void anAlbumPictureWithoutAFilePathStillGoesToTheCrop() {
        openSettings("13700000032");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        // The media row has a null file path, the case where the picture has no file on disk.
        row.setResults(new Object[][] {{null}});
        shadowOf(mMain.getContentResolver()).setCursor(picked, row);
        top(mMain).onActivityResult(102, Activity.RESULT_OK, new Intent().setData(picked));
        // The crop is started with the content address itself.
        assertEquals(picked, nextStarted().getData());
    }

    @Test
    public void aPasswordChangeRefusesAWrongOldOneAndTheNewOneLogsIn() {
        String phone = "13700000005";
        openSettings(phone);
        click(R.id.setting_modify_pwd_layout);
        type(R.id.setting_pwd_old, "wrong99");
        type(R.id.setting_pwd_new, "newpass1");
        type(R.id.setting_pwd_new_comfirm, "newpass2");
        // A mismatched confirmation is reported before the old password is checked at all.
        assertEquals(string(R.string.setting_pwd_error_new_not_equal), clickForDialog(R.id.top_title_right_layout));
        type(R.id.setting_pwd_new_comfirm, "newpass1");
        State.User user = state().userByPhone("86", phone);
        assertEquals(string(R.string.setting_pwd_error_old_wrong), clickForDialog(R.id.top_title_right_layout));
        // The refused change leaves the backend password as the MD5 of the original one.
        assertEquals(State.md5("secret1"), user.password);

        type(R.id.setting_pwd_old, "secret1");
        assertEquals(string(R.string.setting_pwd_success),
                clickAndWait(R.id.top_title_right_layout, () -> State.md5("newpass1").equals(user.password)));

        // Clearing the saved login makes the next login go through the form; started then checks
        // it reaches MainActivity with the new password.
        new UserLogInfoPref(mMain).clear();
        LauncherFlow.started(LauncherFlow.login(phone, "newpass1"), MainActivity.class);
    }

    @Test
    public void feedbackReachesTheBackendAndAnEmptyOneIsRefused() {
        String phone = "13700000006";
        openSettings(phone);
        click(R.id.setting_opinion_layout);
        // An empty suggestion is refused with a dialog.
        assertEquals(string(R.string.setting_opinion_error_suggest_empty), clickForDialog(R.id.top_title_right_layout));
        type(R.id.setting_opinion_suggest, "More gears please");
        State.User user = state().userByPhone("86", phone);
        assertTrue(clickAndWait(R.id.top_title_right_layout, () -> user.feedback.contains("More gears please"))
                .endsWith(string(R.string.setting_opinion_success)));
    }

    @Test
    public void faqShowsItsPageAndOpensCustomerService() {
        openSettings("13700000007");
        click(R.id.setting_problem_layout);
        assertEquals("http://app.vendor.example/globalapp/faq_en.html",
                shadowOf((WebView) view(R.id.pro_webview)).getLastLoadedUrl());
        click(R.id.top_title_right_layout);
        assertTrue(top(mMain) instanceof ComposeMessageFragment);

        // The FAQ page opened as its own activity puts the same fragment in its body container and
        // loads the same address.
        ProblemActivity activity = Robolectric.buildActivity(ProblemActivity.class).setup().get();
        ProblemFragment page = (ProblemFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_body);
        assertEquals("http://app.vendor.example/globalapp/faq_en.html",
                shadowOf((WebView) page.getView().findViewById(R.id.pro_webview)).getLastLoadedUrl());
    }

    /** After a rotation the FAQ page is shown once, not a second copy on top of the restored one. */
    @Test
    public void theFaqPageIsShownOnceAfterARotation() {
        ActivityController<ProblemActivity> faq = Robolectric.buildActivity(ProblemActivity.class).setup();
        // Recreating the activity acts like a rotation; the container must still hold exactly one
        // view.
        faq.recreate();
        assertEquals(1, ((ViewGroup) faq.get().findViewById(R.id.layout_body)).getChildCount());
    }

    @Test
    public void introShowsItsPageAndFollowsLinksInside() {
        openSettings("13700000008");
        click(R.id.setting_synopsis_layout);
        WebView web = (WebView) view(R.id.synopsis_webview);
        assertEquals("https://www.vendor.example/htm/app/intro.html", shadowOf(web).getLastLoadedUrl());
        // A link inside the intro page is taken over by the WebView's client, which returns true
        // and loads it in the same view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.vendor.example/htm/app/x3.html"));
        assertEquals("https://www.vendor.example/htm/app/x3.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutOpensItsLinksAndTheAgreement() {
        openSettings("13700000009");
        click(R.id.setting_about_layout);
        // Each pair is a text view and the string resource holding the address its link must open.
        int[][] links = {{R.id.website_textview, R.string.entire_site}, {R.id.store_textview, R.string.shop_link},
                {R.id.weibo_textview, R.string.weibo_link}};
        for (int[] link : links) {
            TextView tv = (TextView) view(link[0]);
            ((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class)[0].onClick(tv);
            Intent open = nextStarted();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(string(link[1]), open.getDataString());
        }
        click(R.id.protocol_layout);
        Intent agreement = nextStarted();
        assertEquals(ProtocolActivity.class.getName(), agreement.getComponent().getClassName());
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, agreement).setup().get();
        assertEquals("https://app.vendor.example/globalapp/protocol_en.html",
                shadowOf((WebView) protocol.findViewById(R.id.pro_webview)).getLastLoadedUrl());
    }

    @Test
    public void anExperienceAccountCannotEditAndLogsOutThroughTheExperienceEndpoint() {
        String token = state().startExperience();
        // Storing the experience token makes the start screen skip the login form and go straight
        // to the home screen.
        new UserLogInfoPref(RuntimeEnvironment.getApplication()).setExperienceToken(token);
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        mMain = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        click(R.id.usercenter_lyt);
        click(R.id.setting_fragment);
        click(R.id.setting_edit_layout);
        click(R.id.setting_modify_pwd_layout);
        // Both taps leave the settings screen on top, since an experience account may not edit its
        // profile or password.
        assertTrue(top(mMain) instanceof SettingFragment);

        clickForDialog(R.id.setting_exit);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.sure));
        TestSupport.waitFor(() -> new UserLogInfoPref(mMain).getExperienceToken().isEmpty());
        // Ending the experience again fails because logout has already ended it on the backend.
        assertFalse(state().endExperience(token));
    }
}
