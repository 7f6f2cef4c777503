/*
 * Login request that takes phone and password in its constructor and the country code through a
 * setter. filter hashes the password before it leaves, and getErrorRes gives the string resource
 * for a failed login.
 */
package com.valrario.globalapp.transport.http.model.request.launcher.login;

import com.valrario.globalapp.R;
import com.valrario.globalapp.transport.http.model.request.base.ARequest;

public class LoginRequest extends ARequest {
	private String phone;
	// sent MD5-hashed, see filter (a null field stays "null" and is dropped)
	private String password;
	private String countryCode;

	public LoginRequest(String phone, String password) {
		this.phone = phone;
		this.password = password;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	@Override
	protected String filter(String key, String value) {
		// Every other key, and a password whose value is the text "null", goes to the base filter
		// unchanged.
		if ("password".equals(key) && !"null".equals(value)) {
			return createMD5(value);
		}
		return super.filter(key, value);
	}

	@Override
	public int getErrorRes() {
		return R.string.login_failed;
	}

	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/user/v1/login";
	}
}
