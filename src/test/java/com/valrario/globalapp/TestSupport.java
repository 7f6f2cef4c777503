package com.valrario.globalapp;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

import com.valrario.globalapp.application.AppSettings;
import com.valrario.globalapp.application.UserSession;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend stand-in (one per test JVM, the app pointed at it through
 * backend.url) and waiting for work that other threads hand to the main looper.
 */
public final class TestSupport {

    private static BackendServer sServer;
    private static Map<Field, Object> sProcessDefaults;
    private static Object sLastApplication;

    private TestSupport() {
    }

    public static synchronized BackendServer backend() {
        resetProcessState();
        if (sServer == null) {
            try {
                sServer = BackendServer.start(0);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        System.setProperty("backend.url", sServer.baseUrl());
        return sServer;
    }

    /**
     * The app-wide flags (UserSession, AppSettings) live as long as the process; the tests share
     * one, so each test (each new application) gets back the values a new process starts with.
     */
    private static void resetProcessState() {
        if (RuntimeEnvironment.getApplication() == sLastApplication) {
            return;
        }
        sLastApplication = RuntimeEnvironment.getApplication();
        try {
            if (sProcessDefaults == null) {
                sProcessDefaults = new HashMap<Field, Object>();
                for (Class<?> c : new Class<?>[] {UserSession.class, AppSettings.class}) {
                    for (Field f : c.getDeclaredFields()) {
                        if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                            f.setAccessible(true);
                            sProcessDefaults.put(f, f.get(null));
                        }
                    }
                }
            }
            for (Map.Entry<Field, Object> e : sProcessDefaults.entrySet()) {
                if (!e.getKey().getName().startsWith("sInstance")) {
                    e.getKey().set(null, e.getValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (or fails after 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
