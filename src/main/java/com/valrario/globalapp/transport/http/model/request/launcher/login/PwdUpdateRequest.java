/*
 * Password-change request holding the old and the new password. filter replaces each of them with
 * its MD5 hash, and a failed update maps to the wrong-old-password string resource.
 */
package com.valrario.globalapp.transport.http.model.request.launcher.login;

import com.valrario.globalapp.R;
import com.valrario.globalapp.transport.http.model.request.base.ARequest;

public class PwdUpdateRequest extends ARequest {
	// the old password; both are sent MD5-hashed, see filter (null is not sent)
	private String password;
	private String newPassword;

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	@Override
	protected String filter(String key, String value) {
		// A key other than these two, or a value that is the text "null", goes to the base filter
		// unchanged.
		if (("password".equals(key) || "newPassword".equals(key)) && !"null".equals(value)) {
			return createMD5(value);
		}
		return super.filter(key, value);
	}

	@Override
	public int getErrorRes() {
		return R.string.setting_pwd_error_old_wrong;
	}

	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/user/v1/password/update";
	}
}
