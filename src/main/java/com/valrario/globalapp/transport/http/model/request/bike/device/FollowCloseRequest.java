/*
 * Request to turn remote follow off, sending only the parameters it inherits from BaseBikeRequest.
 */
package com.valrario.globalapp.transport.http.model.request.bike.device;

import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 关闭远程跟随 请求参数
 * 
 */
public class FollowCloseRequest extends BaseBikeRequest
{
    @Override
    public String getUrl()
    {
        return "https://api.example/bike/device/v1/follow/close";
    }
}
