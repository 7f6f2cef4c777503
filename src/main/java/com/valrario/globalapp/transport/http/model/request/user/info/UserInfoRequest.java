/*
 * Supplies the fixed user profile endpoint address for a request built on ARequest.
 */
package com.valrario.globalapp.transport.http.model.request.user.info;

import com.valrario.globalapp.transport.http.model.request.base.ARequest;

public class UserInfoRequest extends ARequest{
	@Override
	public String getUrl() {
		// Returns the same constant address on every call.
		return "https://globalapi.service.example/bike/user/v1/profile";
	}
}
