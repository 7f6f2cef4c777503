package com.valrario.globalapp.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates each service once, through its (Context) constructor, and hands out that instance.
 */
public class ServiceManager {

    private static final ServiceManager sInstance = new ServiceManager();

    private final Map<Class<?>, Object> mServices = new HashMap<Class<?>, Object>();
    private Context mContext;

    public static ServiceManager getInstance() {
        return sInstance;
    }

    /** A new application (each Robolectric test makes one) gets new services. */
    public synchronized void init(Context context) {
        mContext = context.getApplicationContext();
        mServices.clear();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> cls) {
        Object service = mServices.get(cls);
        if (service == null) {
            try {
                service = cls.getConstructor(Context.class).newInstance(mContext);
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + cls.getName(), e);
            }
            mServices.put(cls, service);
        }
        return (T) service;
    }
}
