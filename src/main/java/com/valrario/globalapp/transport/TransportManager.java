package com.valrario.globalapp.transport;

import android.content.Context;

import com.valrario.globalapp.transport.http.engine.HttpEngine;
import com.valrario.globalapp.transport.yunba.engine.YunBaEngine;

/**
 * Owns the two transports: HTTP to the backend and the Yunba push channel. MainApp starts it.
 */
public class TransportManager {

    private static final TransportManager sInstance = new TransportManager();

    private final HttpEngine mHttpEngine = new HttpEngine();
    private final YunBaEngine mYunBaEngine = new YunBaEngine();

    public static TransportManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        Context app = context.getApplicationContext();
        // a new application (each test's, here) starts the engine afresh
        mHttpEngine.close();
        mHttpEngine.init(app);
        mYunBaEngine.init(app);
        mYunBaEngine.start();
    }

    public HttpEngine getHttpEngine() {
        return mHttpEngine;
    }

    public YunBaEngine getYunBaEngine() {
        return mYunBaEngine;
    }
}
