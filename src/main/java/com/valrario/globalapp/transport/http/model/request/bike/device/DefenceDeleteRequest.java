/*
 * Request to delete an anti-loss alarm, sending only the parameters it inherits from
 * BaseBikeRequest.
 */
package com.valrario.globalapp.transport.http.model.request.bike.device;

import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 防丢报警-删除-请求参数
 * 
 */
public class DefenceDeleteRequest extends BaseBikeRequest
{
    @Override
    public String getUrl()
    {
        return "https://api.example/bike/device/v1/defence/delete";
    }
}
