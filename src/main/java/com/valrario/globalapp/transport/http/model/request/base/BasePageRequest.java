package com.valrario.globalapp.transport.http.model.request.base;

/**
 * Base of the requests for one page of a list, from item start.
 */
public abstract class BasePageRequest extends ARequest {

    private int start;

    public void setStart(int start) {
        this.start = start;
    }

    public int getStart() {
        return start;
    }
}
