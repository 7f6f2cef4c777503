/*
 * Tests third-party sign-in on EnterActivity for QQ, WeChat and Weibo. Each test sets static
 * fields on Tencent, SsoHandler or WXAPIFactory to choose the answer sign-in receives, and seeds
 * or reads users and sessions in the backend's State. For known users, signInEndsHomeAs follows
 * one path. It taps, waits for the started MainActivity intent and matches the stored pass token
 * to the backend session. It then launches MainActivity with that intent and waits for the user's
 * photo in UserSession and the push alias in YunBaManager.
 */
package com.valrario.globalapp.ui.launcher.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.ui.launcher.login.activity.EnterActivity;
import com.valrario.globalapp.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.State;
import io.yunba.android.manager.YunBaManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Third-party sign-in from the entry screen, through the SDK stand-ins and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EnterActivityTest {

    /** A user the backend knows by (accountType, thirdId), with a finished profile. */
    private static State.User knownThirdUser(String type, String thirdId) {
        // No country, phone or password, so the backend can find this user only by thirdType and
        // thirdId.
        State.User u = TestSupport.backend().state().addUser(null, null, null);
        u.thirdType = type;
        u.thirdId = thirdId;
        // Both process flags at 1 mark the profile as finished, so the tests expect sign-in to end
        // on home.
        u.process1 = 1;
        u.process2 = 1;
        // UserSession.photo must later equal this exact string, built on the backend's own base
        // URL and the user id.
        u.photo = TestSupport.backend().baseUrl() + "/upload/files/head" + u.userId + ".jpg";
        return u;
    }

    private static Activity clickOnEnter(int button) {
        Activity activity = Robolectric.buildActivity(EnterActivity.class).setup().get();
        activity.findViewById(button).performClick();
        return activity;
    }

    /** Signs in with the button, then opens the screen it started, which must be home for that user. */
    private static void signInEndsHomeAs(State.User user, int button) {
        Activity activity = clickOnEnter(button);
        // A one-element array, because the lambda cannot assign a local; it keeps the intent,
        // since getNextStartedActivity removes an intent from the queue when it returns it.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The final get() throws if the backend issued no session for this user.
        State.Session session = TestSupport.backend().state().sessions().stream()
                .filter(s -> s.userId.equals(user.userId)).findFirst().get();
        // The app must have stored the same pass token the backend issued.
        assertEquals(session.passToken, new UserLogInfoPref(RuntimeEnvironment.getApplication()).getLoginPassToken());

        // Launches home with the exact intent that sign-in produced, so any extras it carries are
        // seen.
        Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        // UserSession.photo is a static field that fills in later, hence the polling wait.
        TestSupport.waitFor(() -> user.photo.equals(UserSession.photo));
        assertEquals(user.userId, UserSession.getInstance().getUserId());
        // The push alias expected is my_alias_ followed by the user id.
        assertEquals("my_alias_" + user.userId, YunBaManager.alias);
    }

    @Test
    public void qqSignInEndsHomeAsTheBackendsUser() throws Exception {
        State.User user = knownThirdUser("1", "QQOPENID1");
        // openid matches the seeded user's thirdId, so the backend finds that user and records
        // qqtoken on it.
        Tencent.nextLogin = new JSONObject("{\"ret\":0,\"openid\":\"QQOPENID1\",\"access_token\":\"qqtoken\",\"expires_in\":7776000}");
        signInEndsHomeAs(user, R.id.btnQQ);
        assertEquals("qqtoken", user.thirdAccessToken);
    }

    @Test
    public void aNewQqUserIsCreatedButStaysOnTheEntryScreenAndAnAnswerWithoutOpenidIsRefused() throws Exception {
        int users = TestSupport.backend().state().users().size();
        // A QQ identity for which the backend has no user.
        Tencent.user = "someone-new";
        Activity activity = clickOnEnter(R.id.btnQQ);
        // Waits for exactly one new user, which lands at index users, the old size.
        TestSupport.waitFor(() -> TestSupport.backend().state().users().size() == users + 1);
        // Drains the main looper so any follow-up to sign-in has run before checking that nothing
        // was started.
        ShadowLooper.idleMainLooper();
        assertEquals("1", TestSupport.backend().state().users().get(users).thirdType);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Same answer without openid: expected to be refused with auth_failed, and no further user
        // may be created.
        Tencent.nextLogin = new JSONObject("{\"ret\":0,\"access_token\":\"qqtoken\",\"expires_in\":7776000}");
        activity.findViewById(R.id.btnQQ).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(users + 1, TestSupport.backend().state().users().size());
    }

    @Test
    public void weChatShowsItsToastWithoutTheAppAndSendsTheAuthRequestWithIt() {
        WXAPIFactory.wxAppInstalled = false;
        Activity activity = clickOnEnter(R.id.btnWx);
        assertEquals(activity.getString(R.string.check_wxapp_install), ShadowToast.getTextOfLatestToast());
        // With the app missing, a toast is shown and sentReqs stays empty, so get(0) below is the
        // request from the second tap.
        assertEquals(0, WXAPIFactory.sentReqs.size());

        WXAPIFactory.wxAppInstalled = true;
        activity.findViewById(R.id.btnWx).performClick();
        // The cast holds only if the request sent is a SendAuth.Req.
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.sentReqs.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("sampleco_sign", req.state);
    }

    @Test
    public void weiboSignInEndsHomeAsTheBackendsUser() {
        State.User user = knownThirdUser("3", "5550001");
        Bundle answer = new Bundle();
        // uid equals the thirdId 5550001 of the user seeded above.
        answer.putString("uid", "5550001");
        answer.putString("access_token", "wbtoken");
        SsoHandler.nextAuth = answer;
        signInEndsHomeAs(user, R.id.btnWb);
        assertEquals("wbtoken", user.thirdAccessToken);
    }
}
