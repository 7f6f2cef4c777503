/*
 * Request for one day's data, today's or a past day's, using only the parameters it inherits.
 */
package com.valrario.globalapp.transport.http.model.request.bike.data;

import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 获取当天及历史的某天的数据
 */
public class DayDataRequest extends BaseBikeRequest
{
    @Override
    public String getUrl()
    {
        return "https://api.example/bike/data/v2/day";
    }
}
