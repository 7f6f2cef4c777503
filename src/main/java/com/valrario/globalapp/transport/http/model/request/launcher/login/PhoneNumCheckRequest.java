/*
 * Request that checks a phone number together with its country code. Both fields are filled
 * through setters before sending, and a failure maps to the wrong-number string resource.
 */
package com.valrario.globalapp.transport.http.model.request.launcher.login;

import com.valrario.globalapp.R;
import com.valrario.globalapp.transport.http.model.request.base.ARequest;

public class PhoneNumCheckRequest extends ARequest {
	private String phone;
	private String countryCode;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	@Override
	public int getErrorRes() {
		return R.string.phonenum_wrong;
	}

	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/user/v1/phone/check";
	}
}
