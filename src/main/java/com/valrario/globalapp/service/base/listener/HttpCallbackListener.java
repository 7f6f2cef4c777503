package com.valrario.globalapp.service.base.listener;

import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;

/**
 * Hears a reply inside a service, before the screen's UICallbackListener.
 */
public interface HttpCallbackListener<T> {

    void onSuccess(T result);

    void onError(ErrorCode errorCode);
}
