// Stand-in for the Yunba push SDK's YunBaManager: not served by any registry here; written from the
// calls in YunBaEngine and the constants YunbaPushReceiver reads. No push server is reached:
//  - start/setAlias/subscribe/subscribePresence/publish/ping record their state in the static
//    fields below; each one given an IMqttActionListener answers onSuccess(null) at once, on the
//    calling thread (no caller reads the token). A test may set failNext: the next such call then
//    answers onFailure(null, failNext) and records nothing.
//  - publish to a topic the app subscribed is delivered back as the push service would deliver
//    it: a broadcast, limited to the app's package, with action MESSAGE_RECEIVED_ACTION and the
//    String extras MQTT_TOPIC and MQTT_MSG.
package io.yunba.android.manager;

import android.content.Context;
import android.content.Intent;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class YunBaManager {

    public static final String MESSAGE_RECEIVED_ACTION   = "io.yunba.android.MESSAGE_RECEIVED_ACTION";
    public static final String PRESENCE_RECEIVED_ACTION  = "io.yunba.android.PRESENCE_RECEIVED_ACTION";
    public static final String SUBSCRIBE_RECEIVED_ACTION = "io.yunba.android.SUBSCRIBE_RECEIVED_ACTION";
    public static final String MQTT_TOPIC                = "topic";
    public static final String MQTT_MSG                  = "message";

    /** One publish call. */
    public static final class Published {
        public final String topic;
        public final String message;

        Published(String topic, String message) {
            this.topic = topic;
            this.message = message;
        }
    }

    public static volatile boolean   started;
    public static volatile String    alias;
    public static final List<String>    topics         = new CopyOnWriteArrayList<String>();
    public static final List<String>    presenceTopics = new CopyOnWriteArrayList<String>();
    public static final List<Published> published      = new CopyOnWriteArrayList<Published>();
    public static volatile int       pingCount;
    /** If set, the next call with a listener fails with it (then it is cleared). */
    public static volatile Throwable failNext;

    private YunBaManager() {
    }

    public static void start(Context context) {
        started = true;
    }

    public static void setAlias(Context context, String newAlias, IMqttActionListener listener) {
        if (failed(listener)) {
            return;
        }
        alias = newAlias;
        succeed(listener);
    }

    public static void subscribe(Context context, String topic, IMqttActionListener listener) {
        if (failed(listener)) {
            return;
        }
        if (!topics.contains(topic)) {
            topics.add(topic);
        }
        succeed(listener);
    }

    public static void subscribePresence(Context context, String topic, IMqttActionListener listener) {
        if (failed(listener)) {
            return;
        }
        if (!presenceTopics.contains(topic)) {
            presenceTopics.add(topic);
        }
        succeed(listener);
    }

    public static void publish(Context context, String topic, String message, IMqttActionListener listener) {
        if (failed(listener)) {
            return;
        }
        published.add(new Published(topic, message));
        succeed(listener);
        if (context != null && topics.contains(topic)) {
            Intent intent = new Intent(MESSAGE_RECEIVED_ACTION);
            intent.setPackage(context.getPackageName());
            intent.putExtra(MQTT_TOPIC, topic);
            intent.putExtra(MQTT_MSG, message);
            context.sendBroadcast(intent);
        }
    }

    public static void ping(Context context) {
        pingCount++;
    }

    private static boolean failed(IMqttActionListener listener) {
        Throwable failure = failNext;
        if (failure == null || listener == null) {
            return false;
        }
        failNext = null;
        listener.onFailure(null, failure);
        return true;
    }

    private static void succeed(IMqttActionListener listener) {
        if (listener != null) {
            listener.onSuccess(null);
        }
    }
}
