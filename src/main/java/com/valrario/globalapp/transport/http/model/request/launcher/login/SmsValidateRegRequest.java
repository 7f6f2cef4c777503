package com.valrario.globalapp.transport.http.model.request.launcher.login;

import com.valrario.globalapp.R;

/**
 * Asks the server to send an SMS code to phone; sent by password recovery (RetrievePwdFragment)
 * although the path says "reg".
 */
public class SmsValidateRegRequest extends SmsValidateRequest {

	@Override
	public int getErrorRes() {
		return R.string.login_retrievepwd;
	}

	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/user/v1/sms/validate/send/reg";
	}
}
