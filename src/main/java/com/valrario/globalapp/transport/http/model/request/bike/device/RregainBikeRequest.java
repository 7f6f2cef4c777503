/*
 * Request to get a bike again, sending only the parameters it inherits from BaseBikeRequest.
 */
package com.valrario.globalapp.transport.http.model.request.bike.device;

import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 重新获取单车 请求参数
 * 
 */
public class RregainBikeRequest extends BaseBikeRequest
{
	@Override
	public String getUrl()
	{
		return "https://api.example/bike/device/v1/regain";
	}
}
