/*
 * Field-less request whose only override is getUrl, which points at the ticket confirm endpoint
 * under the bike API.
 */
package com.valrario.globalapp.transport.http.model.request.user.chat;

import com.valrario.globalapp.transport.http.model.request.base.ARequest;

/***
 * 确认票
 * 
 * **/
public class TicketConfirmRequest extends ARequest {

	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/ticket/v1/confirm";
	}

}
