package com.valrario.globalapp.transport.http.model.request.ble;

import com.valrario.globalapp.transport.http.constant.HttpConstant;
import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 蓝牙轨迹点上传 请求参数: the device (imei) and one group of track points as JSON text,
 * [[version,"timestamp",lat,lon,alt,speed,mileage,"timezone"],...].
 */
public class BleSpotUploadRequest extends BaseBikeRequest
{
    private String data;

    public void setData(String data)
    {
        this.data = data;
    }

    @Override
    public String getUrl()
    {
        return HttpConstant.Device.BLE_SPOT_UPLOAD;
    }
}
