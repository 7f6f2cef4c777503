// Stand-in for ShareSDK's ShareSDK class: not served by any registry here; BikeShareFragment calls
// initSDK in onCreate and stopSDK in onDestroy. Tests read initCount, stopCount and running.
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {

    public static volatile int     initCount;
    public static volatile int     stopCount;
    public static volatile boolean running;

    private ShareSDK() {
    }

    public static synchronized void initSDK(Context context) {
        initCount++;
        running = true;
    }

    public static synchronized void stopSDK() {
        stopCount++;
        running = false;
    }
}
