package com.valrario.globalapp.transport.http.model.request.setting;

import com.valrario.globalapp.transport.http.constant.HttpConstant;
import com.valrario.globalapp.transport.http.model.request.base.ARequest;

/**
 * 版本更新: asks whether a newer app exists. The installed version goes in the appVersion header
 * of every request, so the request itself carries no field.
 */
public class VersionCheckRequest extends ARequest {
	@Override
	public String getUrl() {
		return HttpConstant.Setting.CHECK_VERSION;
	}
}
