/*
 * Request to look up battery level, carrying only the parameters it inherits from BaseBikeRequest.
 */
package com.valrario.globalapp.transport.http.model.request.bike.device;

import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 查看电量
 */
public class BatteryLookRequest extends BaseBikeRequest
{
    @Override
    public String getUrl()
    {
        return "https://api.example/bike/device/v1/battery/look";
    }
}
