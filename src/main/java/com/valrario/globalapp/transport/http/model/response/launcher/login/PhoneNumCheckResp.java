package com.valrario.globalapp.transport.http.model.response.launcher.login;

public class PhoneNumCheckResp {
	// 1 = the phone number is already registered
	private int exist;

	public int getExist() {
		return exist;
	}
}
