/*
 * Request model whose only addition to BaseBikeRequest is the fixed endpoint for fetching an
 * experience key.
 */
package com.valrario.globalapp.transport.http.model.request.launcher.experience;

import com.valrario.globalapp.transport.http.model.request.bike.base.BaseBikeRequest;

public class ExperienceKeyRequest extends BaseBikeRequest{
	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/user/v1/experience/get";
	}
}
