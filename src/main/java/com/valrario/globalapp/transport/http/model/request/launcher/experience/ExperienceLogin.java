/*
 * Request for an experience login: its one field, the experience key, can be read and written, and
 * getUrl fixes the endpoint it is sent to.
 */
package com.valrario.globalapp.transport.http.model.request.launcher.experience;

import com.valrario.globalapp.transport.http.model.request.base.ARequest;

public class ExperienceLogin extends ARequest {
	private String experienceKey;

	public String getExperienceKey() {
		return experienceKey;
	}

	public void setExperienceKey(String experienceKey) {
		this.experienceKey = experienceKey;
	}

	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/user/v1/experience/login";
	}

}
