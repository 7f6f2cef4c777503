/*
 * Request model for signing in through a third-party account: it carries the third-party id, that
 * account's access token and an account type string, and targets the fixed third-login endpoint.
 */
package com.valrario.globalapp.transport.http.model.request.launcher.login;

import com.valrario.globalapp.transport.http.model.request.base.ARequest;

public class ThirdLoginRequest extends ARequest {
	private String thirdId;

	private String accessToken;
	private String accountType;

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getThirdId() {
		return thirdId;
	}

	public void setThirdId(String thirdId) {
		this.thirdId = thirdId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/user/v1/third/login";
	}

}
