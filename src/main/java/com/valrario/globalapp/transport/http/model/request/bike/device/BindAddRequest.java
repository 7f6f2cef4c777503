/*
 * Request to add a device binding, naming its own error string resource in place of ARequest's
 * default 0.
 */
package com.valrario.globalapp.transport.http.model.request.bike.device;

import com.valrario.globalapp.R;
import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

public class BindAddRequest extends BaseBikeRequest
{
    @Override
    public int getErrorRes()
    {
        return R.string.device_v1_bind_add;
    }

    @Override
    public String getUrl()
    {
        return "https://api.example/bike/device/v1/bind/add";
    }
}
