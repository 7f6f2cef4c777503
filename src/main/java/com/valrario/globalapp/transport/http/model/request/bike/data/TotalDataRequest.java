/*
 * Request for accumulated totals, sending only the parameters it inherits from BaseBikeRequest.
 */
package com.valrario.globalapp.transport.http.model.request.bike.data;

import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 获取累计数据
 */
public class TotalDataRequest extends BaseBikeRequest
{
    @Override
    public String getUrl()
    {
        return "https://api.example/bike/data/v1/total";
    }
}
