/*
 * Field-less request for the user blacked list endpoint; it differs from BlackListRequest only in
 * its URL.
 */
package com.valrario.globalapp.transport.http.model.request.user.chat;

import com.valrario.globalapp.transport.http.model.request.base.ARequest;

public class BeBlackedListRequest extends ARequest {
	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/user/v1/blacked/list";
	}
}
