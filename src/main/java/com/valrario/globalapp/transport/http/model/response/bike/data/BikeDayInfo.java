package com.valrario.globalapp.transport.http.model.response.bike.data;

import java.io.Serializable;

/**
 * One day's ride totals: distance in km, ride time in seconds, calories in kcal.
 */
public class BikeDayInfo implements Serializable {

    private String distance;
    private long timeLen;
    private String calori;

    public String getDistance() {
        return distance;
    }

    public long getTimeLen() {
        return timeLen;
    }

    public String getCalori() {
        return calori;
    }
}
