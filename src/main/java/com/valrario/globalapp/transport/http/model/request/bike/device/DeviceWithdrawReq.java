/*
 * Request for a device refund with no fields of its own, overriding getErrorRes with the withdraw
 * error string resource.
 */
package com.valrario.globalapp.transport.http.model.request.bike.device;

import com.valrario.globalapp.R;
import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 设备退款
 */
public class DeviceWithdrawReq extends BaseBikeRequest
{
    @Override
    public String getUrl()
    {
        return "https://api.example/bike/device/v1/withdraw";
    }

    @Override
    public int getErrorRes()
    {
        return R.string.device_v1_withdraw;
    }
}
