package com.valrario.globalapp.transport.http.model.response.launcher.login;

/** Answer of user/v1/update: the registration steps done so far. */
public class ProcessResp {
	private int process1;
	private int process2;

	public int getProcess1() {
		return process1;
	}

	public int getProcess2() {
		return process2;
	}
}
