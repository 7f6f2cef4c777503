/*
 * Request model that saves app settings, holding a default device string and the integer pmsg.
 */
package com.valrario.globalapp.transport.http.model.request.setting;

import com.valrario.globalapp.transport.http.model.request.base.ARequest;

public class AppSettingSaveReq extends ARequest{
	private String defaultDevice;
	/**
	 * Primitive int, so it stays 0 when never set, whereas defaultDevice stays null.
	 */
	private int pmsg;

	public int getPmsg() {
		return pmsg;
	}

	public void setPmsg(int pmsg) {
		this.pmsg = pmsg;
	}

	public String getDefaultDevice() {
		return defaultDevice;
	}

	public void setDefaultDevice(String defaultDevice) {
		this.defaultDevice = defaultDevice;
	}

	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/app/setting/v1/save";
	}
}
