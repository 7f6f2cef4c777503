/*
 * Field-less ARequest subclass whose only role is to name the fixed user logout endpoint.
 */
package com.valrario.globalapp.transport.http.model.request.launcher.login;

import com.valrario.globalapp.transport.http.model.request.base.ARequest;

public class LogoutRequest extends ARequest{
	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/user/v1/logout";
	}
}
