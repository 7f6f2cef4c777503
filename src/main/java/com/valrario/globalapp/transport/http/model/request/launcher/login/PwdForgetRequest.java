/*
 * Field-less ARequest subclass pointing at the password-forget endpoint; it adds no parameters of
 * its own.
 */
package com.valrario.globalapp.transport.http.model.request.launcher.login;

import com.valrario.globalapp.transport.http.model.request.base.ARequest;

public class PwdForgetRequest extends ARequest{
	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/user/v1/password/forget";
	}
}
