package com.valrario.globalapp.transport.http.model.response.base.data.sub;

import java.util.ArrayList;

/**
 * A list in a reply.
 */
public class ArrayData<T> {

    private ArrayList<T> list;

    public ArrayList<T> getList() {
        return list;
    }
}
