package com.valrario.globalapp.ui.data;

import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;

import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import backend.BleApi;
import backend.State;

/** Ride data tests' start: a new logged-in user, and rides uploaded for them as track points. */
public final class RideSeed {

    private static long sPhone = 13300000000L;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private RideSeed() {
    }

    /** A new user, logged in on the app; returns the user id. */
    public static String login() {
        State state = TestSupport.backend().state();
        State.User user = state.addUser("86", String.valueOf(sPhone++), State.md5("secret"));
        State.Session session = state.login(user);
        UserLogInfoPref pref = new UserLogInfoPref(RuntimeEnvironment.getApplication());
        pref.setLoginPassToken(session.passToken);
        pref.setLoginBikeToken(session.bikeToken);
        pref.saveUserId(user.userId);
        UserSession.getInstance().setUserId(user.userId);
        return user.userId;
    }

    /** Uploads a ride of the given points, one a minute from start, heading north 0.005 degrees (about 0.556 km) a step. */
    public static void ride(String userId, LocalDateTime start, int points) {
        List<BleApi.Spot> spots = new ArrayList<BleApi.Spot>();
        for (int i = 0; i < points; i++) {
            spots.add(new BleApi.Spot("860000000000001", 1, start.plusMinutes(i).format(TIME),
                    31.2 + 0.005 * i, 121.4, 10, 20, 556 * i, "Asia/Shanghai"));
        }
        BleApi.add(TestSupport.backend().state(), userId, spots);
    }
}
