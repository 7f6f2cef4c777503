/*
 * Request to remove a device binding, with no fields of its own and its own error string resource.
 */
package com.valrario.globalapp.transport.http.model.request.bike.device;

import com.valrario.globalapp.R;
import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 解除绑定
 */
public class BindDeleteRequest extends BaseBikeRequest
{

    @Override
    public String getUrl()
    {
        return "https://api.example/bike/device/v1/bind/delete";
    }

    @Override
    public int getErrorRes()
    {
        return R.string.device_v1_bind_delete;
    }
}
