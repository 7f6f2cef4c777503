package com.valrario.globalapp.transport.yunba.model;

import java.io.Serializable;

/**
 * The device part of a push: which bike (esn = its imei), the text to show, and for the follow
 * push (702) the position it reported.
 */
public class PushDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    private String esn;
    private String msg;
    private String lat;
    private String lng;

    public String getEsn() {
        return esn;
    }

    public String getMsg() {
        return msg;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
