package com.valrario.globalapp.transport.http.model.response.bike.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One day of riding: its date ("yyyy-MM-dd"), its totals and its rides.
 */
public class BikeData<T extends BikeDayInfo> implements Serializable {

    private String date;
    private T info;
    private ArrayList<BikeSegment> list;

    public String getDate() {
        return date;
    }

    public T getInfo() {
        return info;
    }

    public ArrayList<BikeSegment> getList() {
        return list;
    }
}
