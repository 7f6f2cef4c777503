package com.valrario.globalapp.transport.http.model.response.base.data;

/**
 * The envelope of every reply: code 1 is success.
 */
public class SimpleData {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }
}
