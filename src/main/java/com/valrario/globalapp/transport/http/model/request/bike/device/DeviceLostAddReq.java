/*
 * Request to report a device as lost, sending status as an int parameter and naming its own error
 * string resource. status goes out as "0" when never set, because getParams always includes int
 * fields.
 */
package com.valrario.globalapp.transport.http.model.request.bike.device;

import com.valrario.globalapp.R;
import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 设备丢失-增加
 */
public class DeviceLostAddReq extends BaseBikeRequest
{
    @Override
    public String getUrl()
    {
        return "https://api.example/bike/device/v1/lost/add";
    }

    private int status;

    @Override
    public int getErrorRes()
    {
        return R.string.device_v1_lost_add;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }
}
