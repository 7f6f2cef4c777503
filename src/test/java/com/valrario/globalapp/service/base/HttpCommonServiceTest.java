/*
 * Sends requests through HttpCommonService.excute to the local BackendServer and records what the
 * callback receives. send stores either the parsed response or the ErrorCode in mResults and pumps
 * the main looper until one more entry arrives, so within a test the results are read by index, in
 * call order. The first test depends on that order: wrong login, right login, then a suggestion
 * sent after the login that stored the pass token. The last test calls ARequest.getParams
 * directly, with no network.
 */
package com.valrario.globalapp.service.base;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.annotation.NotNecessary;
import com.valrario.globalapp.transport.http.model.request.base.ARequest;
import com.valrario.globalapp.transport.http.model.request.launcher.login.LoginRequest;
import com.valrario.globalapp.transport.http.model.request.setting.SuggestRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.transport.http.model.response.launcher.login.LoginResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The HTTP layer against the backend stand-in: envelope codes, errors and the session cookie. */
@RunWith(RobolectricTestRunner.class)
public class HttpCommonServiceTest {

    /**
     * Holds success values and ErrorCode values side by side in arrival order, so every read casts
     * by index.
     */
    private final List<Object> mResults = new ArrayList<Object>();

    private <T> void send(ARequest request, TypeToken<T> type) {
        // Each call gets its own set-up Activity as the listener's owner.
        Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
        // The size is taken before sending, so the wait below ends on this call's answer and not
        // on an earlier one.
        final int before = mResults.size();
        ServiceManager.getInstance().getService(HttpCommonService.class).excute(request, type, new UICallbackListener<T>(owner) {
            @Override
            public void handleSuccess(T result) {
                mResults.add(result);
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                mResults.add(errorCode);
            }
        });
        // The callback is delivered through the main looper, so waitFor both pumps it and fails
        // the test after 10 s.
        TestSupport.waitFor(() -> mResults.size() > before);
    }

    @Test
    public void successErrorCodeAndSessionCookieRoundTrip() {
        BackendServer server = TestSupport.backend();
        // The password is stored as State.md5 of "secret1", so the login with "secret1" matches
        // and the one with "wrong99" does not.
        server.state().addUser("86", "13900000001", State.md5("secret1"));

        LoginRequest wrong = new LoginRequest("13900000001", "wrong99");
        wrong.setCountryCode("86");
        send(wrong, new TypeToken<Data<LoginResp>>() {});
        // The wrong password comes back through handleError: entry 0 is the ErrorCode DATA_ERROR,
        // whose code is 804, not a Data.
        assertEquals(ErrorCode.DATA_ERROR, mResults.get(0));
        assertEquals(804, ((ErrorCode) mResults.get(0)).getCode());

        LoginRequest login = new LoginRequest("13900000001", "secret1");
        login.setCountryCode("86");
        send(login, new TypeToken<Data<LoginResp>>() {});
        assertEquals("13900000001", ((Data<LoginResp>) mResults.get(1)).getData().getPhone());
        // A good login leaves a non-empty pass token in UserLogInfoPref.
        assertTrue(new UserLogInfoPref(RuntimeEnvironment.getApplication()).getLoginPassToken().length() > 0);

        SuggestRequest suggest = new SuggestRequest();
        suggest.setContent("more gears");
        send(suggest, new TypeToken<SimpleData>() {});
        // Entry 2 is the suggestion's reply; its SimpleData code must be 1.
        assertEquals(1, ((SimpleData) mResults.get(2)).getCode());
    }

    @Test
    public void anUnreachableBackendIsANetworkError() {
        // backend() still runs so the process state is reset, then backend.url is overwritten with
        // port 1, which the test expects to be unreachable, so the login must end as
        // NETWORK_ERROR.
        TestSupport.backend();
        System.setProperty("backend.url", "http://localhost:1/bike");
        send(new LoginRequest("13900000002", "secret1"), new TypeToken<Data<LoginResp>>() {});
        assertEquals(ErrorCode.NETWORK_ERROR, mResults.get(0));
    }

    @Test
    public void aNotNecessaryFieldThatTheFilterDropsIsLeftOut() throws Exception {
        // The anonymous request has a @NotNecessary remark and a plain content field; getParams
        // must keep only what filter lets through.
        ARequest request = new ARequest() {
            @NotNecessary
            private String remark = "";
            private String content = "more gears";

            @Override
            public String getUrl() {
                return "https://api.vendor.example/bike/user/v1/advice";
            }

            @Override
            protected String filter(String fieldName, String value) {
                // Returning null is what drops a field; every other field keeps its value.
                return "remark".equals(fieldName) ? null : value;
            }
        };
        // The expected map is exactly content to "more gears", so remark must be absent, not
        // present with an empty value.
        assertEquals(Collections.singletonMap("content", "more gears"), request.getParams());
    }
}
