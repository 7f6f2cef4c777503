package com.valrario.globalapp.transport.http.model.response.launcher.login;

/** Answer of sms/validate: a one-time token for password/reset. */
public class BikeToken {
	private String bikeToken;

	public String getBikeToken() {
		return bikeToken;
	}
}
