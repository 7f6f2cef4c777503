/*
 * Request model for a password reset that carries a bike token, a phone number and the new
 * password. Its filter override plugs into ARequest's per-field processing so the password value
 * is transformed before it leaves the object.
 */
package com.valrario.globalapp.transport.http.model.request.launcher.login;

import com.valrario.globalapp.transport.http.model.request.base.ARequest;

public class PwdResetRequest extends ARequest{
	private String bikeToken;
	private String phone;
	// newPassword is 密码
	private String newPassword;
	
	
	public String getBikeToken()
	{
		return bikeToken;
	}
	public void setBikeToken(String bikeToken)
	{
		this.bikeToken = bikeToken;
	}
	public String getPhone()
	{
		return phone;
	}
	public void setPhone(String phone)
	{
		this.phone = phone;
	}
	

	public String getNewPassword()
	{
		return newPassword;
	}
	public void setNewPassword(String newPassword)
	{
		this.newPassword = newPassword;
	}
	
	/**
	 * Values for the keys "password" and "newPassword" are replaced by the result of createMD5;
	 * every other key falls through to ARequest's filter unchanged.
	 */
	@Override
	protected String filter(String key, String value) 
	{
		if("password".equals(key)||"newPassword".equals(key)){
			return createMD5(value);
		}
		return super.filter(key, value);
	}
	
	public String getUrl() {
		return "https://globalapi.service.example/bike/user/v1/password/reset";
	}
}
