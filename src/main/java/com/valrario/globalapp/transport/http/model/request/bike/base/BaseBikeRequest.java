package com.valrario.globalapp.transport.http.model.request.bike.base;

import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.transport.http.model.request.base.ARequest;

/**
 * Base of the requests about a device: they name the user's current device unless set.
 */
public abstract class BaseBikeRequest extends ARequest {

    private String imei = UserSession.imei;

    protected String date;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
