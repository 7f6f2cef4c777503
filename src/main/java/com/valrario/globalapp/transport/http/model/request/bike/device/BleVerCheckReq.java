/*
 * Request to check the Bluetooth version, sending only the parameters it inherits from
 * BaseBikeRequest.
 */
package com.valrario.globalapp.transport.http.model.request.bike.device;

import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 蓝牙版本检查
 */
public class BleVerCheckReq extends BaseBikeRequest
{
    @Override
    public String getUrl()
    {
        return "https://api.example/bike/app/setting/v1/bleversion/check";
    }
}
