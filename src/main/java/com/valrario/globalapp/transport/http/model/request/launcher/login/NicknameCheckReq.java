/*
 * Request that sends a nickname to the server's nickname check. The nickname can only be set, and
 * getErrorRes gives the string resource for a failed check.
 */
package com.valrario.globalapp.transport.http.model.request.launcher.login;

import com.valrario.globalapp.R;
import com.valrario.globalapp.transport.http.model.request.base.ARequest;

public class NicknameCheckReq extends ARequest {
	private String nickname;

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public int getErrorRes() {
		return R.string.user_nickname_check;
	}

	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/user/v2/nickname/check";
	}
}
