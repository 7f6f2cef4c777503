/*
 * Wraps the static YunBaManager calls with a stored context and chains the alias and subscription
 * setup through a Handler. proccessSubScribePresence posts TO_ALIAS, and setting the alias posts
 * ALIAS_SUCCESS. That message subscribes to the same string as a topic, whose success posts
 * TO_PRENSENCE, which subscribes to presence and ends at SUBC_KICKER. Any failed step posts
 * YUNBA_FAILED, which does nothing, so the chain simply stops. init must run before start or any
 * wrapper, because each passes mContext to YunBaManager.
 */
package com.valrario.globalapp.transport.yunba.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valrario.globalapp.transport.yunba.EngineInterface;

import io.yunba.android.manager.YunBaManager;

import java.lang.ref.WeakReference;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * 云巴通信
 */
public class YunBaEngine implements EngineInterface {

    /**
     * 同时用作 Topic 与 alias
     */
    final String kickerTopicAndAlias = "700bike_android_test1";

    /**
     * 设置Alias成功
     */
    final int ALIAS_SUCCESS = 101;
    /**
     * 设置Topic成功
     */
    final int SUBSCRIBE_SUCCESS = 102;
    /**
     * 监听设备在线状态
     */
    final int PRENSENCE_SUCCESS = 103;
    /**
     * 上述任一操作失败
     */
    final int YUNBA_FAILED = 104;
    /**
     * 监听在线状态成功
     */
    final int SUBC_KICKER = 105;
    /**
     * 开始监听在线状态
     */
    final int TO_PRENSENCE = 106;
    /**
     * 开始设置 alias
     */
    final int TO_ALIAS = 107;

    /**
     * Created once in the constructor, so messages can be posted even before init, though the
     * steps they trigger need mContext.
     */
    private Handler myHandler;
    private Context mContext;

    public YunBaEngine() {
        this.myHandler = new EngineHandler(this);
    }


    @Override
    public void init(Context context) {
        this.mContext = context;
    }

    @Override
    public void handleMsg(Message msg) {
        // Each listener posts its next step to myHandler instead of calling it directly, so every
        // step runs on the main thread whatever thread the listener runs on.
        if (msg.what == ALIAS_SUCCESS) {
            // The same string serves as both alias and topic, so this subscribes to the topic
            // named like the alias just set.
            this.subscribe(kickerTopicAndAlias, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    myHandler.sendEmptyMessage(TO_PRENSENCE);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    myHandler.sendEmptyMessage(YUNBA_FAILED);
                }

            });
        } else if (msg.what == TO_ALIAS) {
            this.setAlias(kickerTopicAndAlias, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    myHandler.sendEmptyMessage(ALIAS_SUCCESS);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    myHandler.sendEmptyMessage(YUNBA_FAILED);
                }
            });
        } else if (msg.what == SUBSCRIBE_SUCCESS) {
            //空闲
        } else if (msg.what == SUBC_KICKER) {
            //空闲
        } else if (msg.what == YUNBA_FAILED) {
            //失败时不处理
        } else if (msg.what == TO_PRENSENCE) {
            this.subscribePresence(kickerTopicAndAlias, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    myHandler.sendEmptyMessage(SUBC_KICKER);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    myHandler.sendEmptyMessage(YUNBA_FAILED);

                }
            });
        }
    }

    /**
     * 开启服务
     */
    public void start() {
        YunBaManager.start(mContext);
    }

    /**
     * 订阅主题
     */
    public void subscribe(String topic, final IMqttActionListener listener) {
        YunBaManager.subscribe(mContext, topic,
                listener);
    }

    /**
     * 从设置 alias 开始依次订阅
     */
    public void proccessSubScribePresence() {
        // Entry point of the chain; it returns at once, and the steps run later as handler
        // messages.
        myHandler.sendEmptyMessage(TO_ALIAS);
    }

    /**
     * 监听用户的事件
     */
    public void subscribePresence(String topic, final IMqttActionListener listener) {
        YunBaManager.subscribePresence(mContext, topic,
                listener);
    }

    /**
     * 发布消息
     */
    public void publish(String topic, String message, final IMqttActionListener listener) {

        YunBaManager.publish(mContext, topic,
                message,
                listener);
    }

    /**
     * 设置 alias
     */
    public void setAlias(String alias, final IMqttActionListener listener) {

        YunBaManager.setAlias(mContext, alias, listener);
    }

    public void ping() {
        YunBaManager.ping(mContext);
    }

    class EngineHandler extends Handler {

        /**
         * Held weakly so that pending messages in the handler do not by themselves keep the engine
         * reachable.
         */
        private WeakReference<Object> refer;

        public EngineHandler(Object engine) {
            //绑定主线程Looper
            super(Looper.getMainLooper());
            // Binding to the main looper makes handleMessage run on the main thread even if the
            // engine is constructed elsewhere.
            this.refer = new WeakReference<Object>(engine);
        }

        /**
         * Every message is forwarded unchanged to the engine through EngineInterface, so all step
         * logic lives in handleMsg.
         */
        @Override
        public void handleMessage(Message msg) {
            ((EngineInterface) refer.get()).handleMsg(msg);
        }
    }
}
