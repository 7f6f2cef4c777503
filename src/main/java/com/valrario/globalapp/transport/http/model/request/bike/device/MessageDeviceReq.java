/*
 * Paged request for device messages; it declares no fields, so all of its parameters come from
 * BasePageRequest.
 */
package com.valrario.globalapp.transport.http.model.request.bike.device;

import com.valrario.globalapp.transport.http.model.request.base.BasePageRequest;

/**
 * 设备消息分页请求
 */
public class MessageDeviceReq extends BasePageRequest
{
    @Override
    public String getUrl()
    {
        return "https://api.example/bike/message/v1/device";
    }
}
