package com.valrario.globalapp.transport.http.model.request.user;

import com.valrario.globalapp.transport.http.constant.HttpConstant;
import com.valrario.globalapp.transport.http.model.request.base.ARequest;

/**
 * 首页数据: the home screen's cover, today's ride figures and the default device, in the given
 * language.
 */
public class HomeDataRequest extends ARequest {
	private String language;

	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	public String getUrl() {
		return HttpConstant.HOME_V1_DATA;
	}
}
