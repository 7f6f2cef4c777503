package com.valrario.globalapp.transport.http.model.request.user.chat;

import com.valrario.globalapp.transport.http.constant.HttpConstant;
import com.valrario.globalapp.transport.http.model.request.base.ARequest;

/**
 * 创建工单: a message the user writes to the customer service; the answers come back as pushes
 * (type 715).
 */
public class TicketCreateRequest extends ARequest {

	private String content;

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String getUrl() {
		return HttpConstant.Chat.TICKET_CREATE;
	}
}
