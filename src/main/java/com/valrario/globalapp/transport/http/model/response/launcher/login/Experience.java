package com.valrario.globalapp.transport.http.model.response.launcher.login;

/** Answer of experience (guest) login. */
public class Experience {
	private String userId;

	public String getUserId() {
		return userId;
	}
}
