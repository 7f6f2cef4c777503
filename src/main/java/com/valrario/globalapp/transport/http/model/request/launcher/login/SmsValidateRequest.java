package com.valrario.globalapp.transport.http.model.request.launcher.login;

import com.valrario.globalapp.R;
import com.valrario.globalapp.transport.http.model.request.base.ARequest;

/**
 * Asks the server to send an SMS code to phone (registration). Subclasses that declare their own
 * countryCode override get/setCountryCode, so this class's field stays null and is not sent.
 */
public class SmsValidateRequest extends ARequest {
	private String phone;
	private String countryCode;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	@Override
	public int getErrorRes() {
		return R.string.launcher_getverifycode;
	}

	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/user/v1/sms/validate/send";
	}
}
