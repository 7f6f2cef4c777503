/*
 * Callback for a request's outcome: onSuccess receives a T, onError a VolleyError.
 */
package com.valrario.globalapp.transport.http.engine.listener;

import com.android.volley.VolleyError;

public interface HttpListener<T> {
    /**
     * 成功请求
     */
    void onSuccess(T t);

    /**
     * 失败请求
     */
    void onError(VolleyError error);
}
