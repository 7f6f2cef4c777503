/*
 * Request that sends the user's free-text feedback: the text goes in through setContent, and a
 * failed send maps to the opinion-screen string resource.
 */
package com.valrario.globalapp.transport.http.model.request.setting;

import com.valrario.globalapp.R;
import com.valrario.globalapp.transport.http.model.request.base.ARequest;

/** Feedback text from the settings "opinion" screen. */
public class SuggestRequest extends ARequest {
	private String content;

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int getErrorRes() {
		return R.string.setting_opinion;
	}

	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/user/v1/advice";
	}
}
