package com.valrario.globalapp.transport.http.model.response.bike.data;

import java.io.Serializable;

/**
 * Ride totals of a week or a month, from its first to its last date ("yyyy-MM-dd"): distance in
 * km, ride time in seconds, calories in kcal.
 */
public class BikeTotalInfo implements Serializable {

    private String start;
    private String end;
    private String distance;
    private long timeLen;
    private String calori;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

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
