package com.valrario.globalapp.transport.http.model.request.launcher.login;

import com.valrario.globalapp.transport.http.constant.HttpConstant;
import com.valrario.globalapp.transport.http.model.request.base.ARequest;

/**
 * Trades a WeChat authorisation for an access token at WeChat itself.
 */
public class WeChatLoginRequest extends ARequest {

	@Override
	public String getUrl() {
		return HttpConstant.ThirdLogin.WECHAT_HOST;
	}
}
