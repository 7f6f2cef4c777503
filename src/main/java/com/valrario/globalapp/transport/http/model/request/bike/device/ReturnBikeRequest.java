/*
 * Request to return a bike, reusing the withdraw error string resource, the same one that
 * DeviceWithdrawReq returns.
 */
package com.valrario.globalapp.transport.http.model.request.bike.device;

import com.valrario.globalapp.R;
import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 退货
 */
public class ReturnBikeRequest extends BaseBikeRequest
{
    @Override
    public String getUrl()
    {
        return "https://api.example/bike/device/v1/return";
    }

    @Override
    public int getErrorRes()
    {
        return R.string.device_v1_withdraw;
    }
}
