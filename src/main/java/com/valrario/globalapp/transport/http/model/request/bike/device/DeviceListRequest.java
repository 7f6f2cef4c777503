/*
 * Request for the bound device list. It extends ARequest directly and declares no fields, so its
 * parameter map is empty.
 */
package com.valrario.globalapp.transport.http.model.request.bike.device;

import com.valrario.globalapp.transport.http.model.request.base.ARequest;

/**
 * 获得绑定设备列表请求参数
 */
public class DeviceListRequest extends ARequest
{
    @Override
    public String getUrl()
    {
        return "https://api.example/bike/device/v1/list";
    }
}
