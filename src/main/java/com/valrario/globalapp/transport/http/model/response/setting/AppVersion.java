package com.valrario.globalapp.transport.http.model.response.setting;

/**
 * Answer of app/setting/v1/version/check: whether a newer app exists, whether it must be
 * installed, its title and notes, and where to download it.
 */
public class AppVersion {
	// 1 = a newer version exists
	private int hasNewVersion;
	// 1 = the update is forced
	private int isForce;
	private String title;
	private String content;
	private String url;

	public int getHasNewVersion() {
		return hasNewVersion;
	}

	public int getIsForce() {
		return isForce;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
}
