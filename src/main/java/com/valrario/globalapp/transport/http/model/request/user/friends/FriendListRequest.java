/*
 * Field-less request for the friend list endpoint; all other request behaviour comes from
 * ARequest.
 */
package com.valrario.globalapp.transport.http.model.request.user.friends;

import com.valrario.globalapp.transport.http.model.request.base.ARequest;

public class FriendListRequest extends ARequest{
	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/friend/v1/list";
	}
}
