/*
 * Request for the num days of device data before a given date, for the device named by the
 * inherited imei and the given user.
 */
package com.valrario.globalapp.transport.http.model.request.bike.data;

import com.valrario.globalapp.transport.http.constant.HttpConstant;
import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 获取某天之前的N天数据（最新的在前）
 */
public class DayDownNRequest extends BaseBikeRequest
{
    private int num;

    private int userId;

    /**
     * "yyyy-MM-dd"; the days returned are the num days before it.
     */
    public void setDate(String date)
    {
        // Stored in the date field of BaseBikeRequest, which has no setter of its own.
        this.date = date;
    }

    public void setNum(int num)
    {
        this.num = num;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    @Override
    public String getUrl()
    {
        return HttpConstant.BikeData.DATA_DAY_DOWN_N_URL;
    }
}
