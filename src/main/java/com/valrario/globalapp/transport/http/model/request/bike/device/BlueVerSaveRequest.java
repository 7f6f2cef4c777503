/*
 * Request that saves the Bluetooth version. blueVersion is sent as a String parameter and is left
 * out of the map while it is null.
 */
package com.valrario.globalapp.transport.http.model.request.bike.device;

import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

public class BlueVerSaveRequest extends BaseBikeRequest
{
    private String blueVersion;

    public String getBlueVersion()
    {
        return blueVersion;
    }

    public void setBlueVersion(String blueVersion)
    {
        this.blueVersion = blueVersion;
    }

    @Override
    public String getUrl()
    {
        return "https://api.example/bike/blue/version/save";
    }
}
