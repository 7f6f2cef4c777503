package com.valrario.globalapp;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend stand-in (one per test JVM, the app pointed at it through
 * backend.url) and waiting for work that other threads hand to the main looper.
 */
public final class TestSupport {

    private static BackendServer sServer;

    private TestSupport() {
    }

    public static synchronized BackendServer backend() {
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
