package com.valrario.globalapp.transport.http.model.response.launcher.login;

/**
 * Answer of login, reg and third/login. process is 1 once registration is complete; process0 =
 * bike bound, process1 = profile (nickname) filled in, process2 = body data filled in.
 */
public class LoginResp {
	private String userId;
	private String phone;
	private String nickName;
	// head photo URL
	private String logo;
	private int process;
	private int process0;
	private int process1;
	private int process2;
	private User user;

	public String getUserId() {
		return userId;
	}

	public String getPhone() {
		return phone;
	}

	public String getNickName() {
		return nickName;
	}

	public String getLogo() {
		return logo;
	}

	public int getProcess() {
		return process;
	}

	public int getProcess0() {
		return process0;
	}

	public int getProcess1() {
		return process1;
	}

	public int getProcess2() {
		return process2;
	}

	public User getUser() {
		return user;
	}

	/** The user's profile; height, weight and birthday (a year) are decimal text, "" when unset. */
	public static class User {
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

		public String getPhoto() {
			return photo;
		}

		public String getGender() {
			return gender;
		}

		public String getSignature() {
			return signature;
		}

		public String getHeight() {
			return height;
		}

		public String getWeight() {
			return weight;
		}

		public String getBirthday() {
			return birthday;
		}
	}
}
