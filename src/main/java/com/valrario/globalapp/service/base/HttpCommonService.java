/*
 * Every excute overload ends in the four-argument one. It wraps both listeners in a single
 * HttpListener for the engine, and it picks the cancellable path when the screen listener still
 * has an owner. Reply codes and Volley failures become ErrorCode values through the two static
 * toErrorCode methods. deliverError keeps the service-then-screen order for failures.
 * cancelRequest drops requests by tag, while uploadImg takes a separate, blocking route through
 * the engine.
 */
package com.valrario.globalapp.service.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.util.JsonUtil;
import com.valrario.globalapp.service.base.listener.HttpCallbackListener;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.TransportManager;
import com.valrario.globalapp.transport.http.engine.HttpEngine;
import com.valrario.globalapp.transport.http.engine.listener.HttpListener;
import com.valrario.globalapp.transport.http.model.request.base.ARequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;

/**
 * Sends requests through HttpEngine. A reply with code 1 reaches onSuccess / handleSuccess; any
 * other code reaches onError / handleError as the ErrorCode with that code, and a lost connection
 * or a time-out as NETWORK_ERROR. The service's own listener hears first, then the screen's, and
 * the screen's only while the screen is alive.
 */
public class HttpCommonService extends BaseService {

    protected UserSession mUser = UserSession.getInstance();

    public HttpCommonService(Context context) {
        super(context);
    }

    /**
     * The engine is fetched from TransportManager on each call rather than kept in a field.
     */
    protected HttpEngine getEngine() {
        return TransportManager.getInstance().getHttpEngine();
    }

    /**
     * Screen-only form: no service listener hears the reply.
     */
    public <T> void excute(ARequest request, TypeToken<T> type, UICallbackListener<T> uiListener) {
        excute(request, type, null, uiListener);
    }

    /**
     * Service-only form: with no screen listener the tag is null, so the request is sent through
     * excuteCannotCancel and cancelRequest can't stop it.
     */
    public <T> void excute(ARequest request, TypeToken<T> type, HttpCallbackListener<T> listener) {
        excute(request, type, listener, null);
    }

    public <T> void excute(ARequest request, TypeToken<T> type, final HttpCallbackListener<T> listener,
                           final UICallbackListener<T> uiListener) {
        HttpListener<T> httpListener = new HttpListener<T>() {
            @Override
            public void onSuccess(T result) {
                // A reply that isn't SimpleData carries no code and counts as success; for
                // SimpleData only code 1 does, so a reply with code 0 goes to the error path as
                // toErrorCode(0).
                int code = result instanceof SimpleData ? ((SimpleData) result).getCode() : 1;
                if (code == 1) {
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                    if (uiListener != null && uiListener.isAlive()) {
                        uiListener.handleSuccess(result);
                    }
                } else {
                    deliverError(toErrorCode(code), listener, uiListener);
                }
            }

            @Override
            public void onError(VolleyError error) {
                deliverError(toErrorCode(error), listener, uiListener);
            }
        };
        // The tag is the screen's fragment or activity while the weak reference still holds it;
        // once that is collected getTag gives null and the request goes out without a tag.
        Object tag = uiListener == null ? null : uiListener.getTag();
        if (tag != null) {
            getEngine().excuteCanCancel(request, type, httpListener, tag);
        } else {
            getEngine().excuteCannotCancel(request, type, httpListener);
        }
    }

    private <T> void deliverError(ErrorCode errorCode, HttpCallbackListener<T> listener, UICallbackListener<T> uiListener) {
        if (listener != null) {
            listener.onError(errorCode);
        }
        if (uiListener != null && uiListener.isAlive()) {
            uiListener.handleError(errorCode);
        }
    }

    /**
     * Searches the constants for one whose code matches, skipping DATA_ERROR and VOLLEY_ERROR so
     * neither is ever picked by code; with no match, DATA_ERROR is returned after setCode gives it
     * the received code.
     */
    public static ErrorCode toErrorCode(int code) {
        for (ErrorCode errorCode : ErrorCode.values()) {
            if (errorCode != ErrorCode.DATA_ERROR && errorCode != ErrorCode.VOLLEY_ERROR && errorCode.getCode() == code) {
                return errorCode;
            }
        }
        return ErrorCode.DATA_ERROR.setCode(code);
    }

    /**
     * A lost connection or a time-out becomes NETWORK_ERROR, the only case in which
     * HttpCacheService falls back to its cache; an unparsable reply becomes SERVER_ERROR and every
     * other Volley failure VOLLEY_ERROR.
     */
    public static ErrorCode toErrorCode(VolleyError error) {
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            return ErrorCode.NETWORK_ERROR;
        }
        if (error instanceof ParseError) {
            return ErrorCode.SERVER_ERROR;
        }
        return ErrorCode.VOLLEY_ERROR;
    }

    /**
     * Stops the requests sent with this tag, that is, those whose screen listener still had its
     * owner when excute ran.
     */
    public void cancelRequest(Object tag) {
        getEngine().cancelRequest(tag);
    }

    /**
     * Uploads a file and waits for the answer (call it off the main thread). A listener, when
     * given, hears the answer on the main thread too.
     */
    public <T> T uploadImg(Object tag, String fileType, String filePath, String paramKey, TypeToken<T> type,
                           final HttpCallbackListener<T> listener) throws Exception {
        // Blocks until the engine answers; any exception it throws leaves this method before
        // anything is posted, so the listener's onError is never called here.
        String json = getEngine().uploadFile(fileType, filePath, paramKey);
        // A null answer from the engine gives a null result, which is still posted to the listener
        // and returned.
        final T result = json == null ? null : JsonUtil.fromJson(json, type);
        if (listener != null) {
            // result is final so the posted Runnable can read it on the main thread after this
            // method has already returned it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
        }
        return result;
    }
}
