package com.valrario.globalapp.transport.http.model.response.bike.data;

import java.io.Serializable;

/**
 * One ride of a day: its key on the server, start and end times ("HH:mm:ss"), distance in km,
 * average speed in km/h, calories in kcal and ride time in seconds.
 */
public class BikeSegment implements Serializable {

    private String key;
    private String startTime;
    private String endTime;
    private String distance;
    private String avgSpeed;
    private String calori;
    private long timeLen;

    public String getKey() {
        return key;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDistance() {
        return distance;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public String getCalori() {
        return calori;
    }

    public long getTimeLen() {
        return timeLen;
    }
}
