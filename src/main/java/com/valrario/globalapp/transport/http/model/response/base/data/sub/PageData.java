package com.valrario.globalapp.transport.http.model.response.base.data.sub;

import java.util.ArrayList;

/**
 * One page of a list in a reply; hasNext is 1 while more pages follow.
 */
public class PageData<T> {

    private ArrayList<T> list;
    private int hasNext;

    public ArrayList<T> getList() {
        return list;
    }

    public int getHasNext() {
        return hasNext;
    }
}
