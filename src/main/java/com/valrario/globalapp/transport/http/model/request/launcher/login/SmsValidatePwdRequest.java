/*
 * SMS validation request for the password-retrieval flow that carries an SMS verification code,
 * keeps its country code in its own field and returns the login_retrievepwd string resource from
 * getErrorRes.
 */
package com.valrario.globalapp.transport.http.model.request.launcher.login;

import com.valrario.globalapp.R;

public class SmsValidatePwdRequest extends SmsValidateRequest {
	private String countryCode;

	private String smsVerifyCode;

	public String getSmsVerifyCode() {
		return smsVerifyCode;
	}

	public void setSmsVerifyCode(String smsVerifyCode) {
		this.smsVerifyCode = smsVerifyCode;
	}

	/**
	 * Both country-code overrides read and write this class's own countryCode field, not any field
	 * of SmsValidateRequest.
	 */
	@Override
	public String getCountryCode() {
		return countryCode;
	}

	@Override
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	@Override
	public int getErrorRes() {
		return R.string.login_retrievepwd;
	}

	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/user/v1/sms/validate";
	}
}
