/*
 * Field-less request for the rpc_server info endpoint under the app settings path.
 */
package com.valrario.globalapp.transport.http.model.request.setting;

import com.valrario.globalapp.transport.http.model.request.base.ARequest;

public class MqttHostRequest extends ARequest {
	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/app/setting/v1/rpc_server/info";
	}
}
