// Stand-in for Flurry's FlurryAgent: the Flurry analytics AAR on Maven Central (12.13.0) has no
// onStartSession(Context, String), which BaseFragment calls, so the old three-call API is written
// here from BaseFragment's calls. Nothing is sent anywhere: sessions and events are counted in
// static fields a test reads.
package com.flurry.android;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FlurryAgent {

    public static volatile int    sessionsStarted;
    public static volatile int    sessionsEnded;
    /** Started minus ended. */
    public static volatile int    activeSessions;
    /** The API key of the last onStartSession. */
    public static volatile String apiKey;
    /** Every logged event name, oldest first. */
    public static final List<String> events = new CopyOnWriteArrayList<String>();

    private FlurryAgent() {
    }

    public static synchronized void onStartSession(Context context, String key) {
        apiKey = key;
        sessionsStarted++;
        activeSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        sessionsEnded++;
        activeSessions--;
    }

    public static void logEvent(String eventId) {
        events.add(eventId);
    }
}
