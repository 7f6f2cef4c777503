package com.valrario.globalapp.transport.http.model.request.user.info;

import com.valrario.globalapp.R;
import com.valrario.globalapp.transport.http.model.request.base.ARequest;

/**
 * Updates the logged-in user's profile. Only the fields that were set are sent (a null String
 * field is dropped by ARequest). height, weight and birthday (a year) are decimal text; gender is
 * "M" or "F"; photo is a URL from /upload.
 */
public class UserUpdateRequest extends ARequest {
	private String nickname;
	private String photo;
	private String gender;
	private String signature;
	private String height;
	private String weight;
	private String birthday;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	@Override
	public int getErrorRes() {
		return R.string.save_user_error;
	}

	@Override
	public String getUrl() {
		return "https://globalapi.service.example/bike/user/v1/update";
	}
}
