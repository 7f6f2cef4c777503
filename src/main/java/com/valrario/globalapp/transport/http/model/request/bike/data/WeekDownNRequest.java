/*
 * Request for the bottom-N weekly ranking, sending num as an int parameter and the inherited date.
 * setTime formats the given Date into date as yyyy-MM-dd, while time stays out of the parameter
 * map.
 */
package com.valrario.globalapp.transport.http.model.request.bike.data;

import com.valrario.globalapp.transport.http.model.annotation.IgnoreField;
import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 获取周倒数排行榜
 */
public class WeekDownNRequest extends BaseBikeRequest
{
    @IgnoreField
    private Date time;        // 该字段不参与报文处理

    private int    num;        // 上榜人数(INT)

    public Date getTime()
    {
        return time;
    }

    public void setTime(Date time)
    {
        this.time = time;
        // Only this formatted string reaches getParams, so the week is chosen through setTime
        // rather than the Date field.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        this.date = sdf.format(time);
    }

    public int getNum()
    {
        return num;
    }

    public void setNum(int num)
    {
        this.num = num;
    }

    @Override
    public String getUrl()
    {
        return "https://api.example/bike/data/v2/week/down/n";
    }
}
