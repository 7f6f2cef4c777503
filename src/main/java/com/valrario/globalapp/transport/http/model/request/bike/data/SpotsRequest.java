package com.valrario.globalapp.transport.http.model.request.bike.data;

import com.valrario.globalapp.transport.http.constant.HttpConstant;
import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 获取保存在服务器的一段骑行的轨迹点
 */
public class SpotsRequest extends BaseBikeRequest
{
    /**
     * The ride's key (BikeSegment.getKey()).
     */
    private String startTime;

    /**
     * The ride's start and end times, "HH:mm:ss".
     */
    private String begin;

    private String end;

    /**
     * The map the points are meant for ("google"), which picks their coordinate system.
     */
    private String mapType;

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public void setBegin(String begin)
    {
        this.begin = begin;
    }

    public void setEnd(String end)
    {
        this.end = end;
    }

    public void setMapType(String mapType)
    {
        this.mapType = mapType;
    }

    /**
     * The ride's day, "yyyy-MM-dd".
     */
    public void setDate(String date)
    {
        this.date = date;
    }

    @Override
    public String getUrl()
    {
        return HttpConstant.BikeData.SPOTS;
    }
}
