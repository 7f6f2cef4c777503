package com.valrario.globalapp.transport.http.model.response.bike.device;

/**
 * The latest position the bike reported (location/latest); "0" and "0" when it has none yet.
 */
public class BikePoint {
    private String lat;
    private String lng;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
