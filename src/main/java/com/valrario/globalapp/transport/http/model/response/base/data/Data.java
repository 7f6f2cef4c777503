/*
 * Adds a typed payload T to the code and message that SimpleData carries.
 */
package com.valrario.globalapp.transport.http.model.response.base.data;

/**
 * A reply that carries data.
 */
public class Data<T> extends SimpleData {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
