package com.valrario.globalapp.service.base;

import android.content.Context;

/**
 * Base of the services that ServiceManager creates.
 */
public class BaseService {

    protected Context mContext;

    public BaseService(Context context) {
        mContext = context;
    }
}
