/*
 * Request for today's riding data of the device named by the inherited imei and the given user,
 * sent to DATA_TODAY_URL.
 */
package com.valrario.globalapp.transport.http.model.request.bike.data;

import com.valrario.globalapp.transport.http.constant.HttpConstant;
import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 获取当天的骑行数据
 */
public class TodayDataRequest extends BaseBikeRequest
{
    /**
     * Sent with the request; it is not set unless setUserId is called.
     */
    private int userId;

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    @Override
    public String getUrl()
    {
        return HttpConstant.BikeData.DATA_TODAY_URL;
    }
}
