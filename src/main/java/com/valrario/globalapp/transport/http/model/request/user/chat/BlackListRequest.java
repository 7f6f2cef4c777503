/*
 * Field-less request for the user black list endpoint, adding no parameters beyond those of
 * ARequest.
 */
package com.valrario.globalapp.transport.http.model.request.user.chat;

import com.valrario.globalapp.transport.http.model.request.base.ARequest;

//拉黑列表
public class BlackListRequest extends ARequest {

	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/user/v1/black/list";
	}
}
