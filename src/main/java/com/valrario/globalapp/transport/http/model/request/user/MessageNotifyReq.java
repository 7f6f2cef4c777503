/*
 * Paged request built on BasePageRequest that targets the message notify endpoint and adds no
 * fields.
 */
package com.valrario.globalapp.transport.http.model.request.user;

import com.valrario.globalapp.transport.http.model.request.base.BasePageRequest;

public class MessageNotifyReq extends BasePageRequest{
	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/message/v1/notify";
	}

}
