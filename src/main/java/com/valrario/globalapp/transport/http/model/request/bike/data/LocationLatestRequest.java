/*
 * Request for the latest location, sending only the parameters it inherits from BaseBikeRequest.
 */
package com.valrario.globalapp.transport.http.model.request.bike.data;

import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 获取最新的位置信息
 */
public class LocationLatestRequest extends BaseBikeRequest
{
    @Override
    public String getUrl()
    {
        return "https://api.example/bike/device/v1/location/latest";
    }
}
