package com.valrario.globalapp.transport.http.model.response.home;

/**
 * Answer of home/v1/data: the cover, the user's photo, today's distance (km), riding time (s) and
 * calories, the unread counts, and the default device with its lock state and BLE pairing data.
 * It is also what the home page keeps in its cache.
 */
public class HomeData {
	private String photo;
	private String coverPic;
	private String coverText;
	private String distance;
	private long timeLen;
	private String calori;
	// number of devices bound to the user; 0 = none
	private int deviceNum;
	// imei of the default device
	private String defaultDevice;
	// 1 = the user rides the default device (not lent out)
	private int isUser;
	// 1 = the default device is locked (defence on)
	private int defense;
	// BLE address as 12 hex digits, and the pairing code the bike expects
	private String bleAddr;
	private String bleAuthCode;
	private int unreadDevice;
	private int unreadNotify;

	public String getPhoto() {
		return photo;
	}

	public String getCoverPic() {
		return coverPic;
	}

	public String getCoverText() {
		return coverText;
	}

	public String getDistance() {
		return distance;
	}

	public long getTimeLen() {
		return timeLen;
	}

	public String getCalori() {
		return calori;
	}

	public int getDeviceNum() {
		return deviceNum;
	}

	public String getDefaultDevice() {
		return defaultDevice;
	}

	public int getIsUser() {
		return isUser;
	}

	public void setIsUser(int isUser) {
		this.isUser = isUser;
	}

	public int getDefense() {
		return defense;
	}

	public void setDefense(int defense) {
		this.defense = defense;
	}

	public String getBleAddr() {
		return bleAddr;
	}

	public String getBleAuthCode() {
		return bleAuthCode;
	}

	public int getUnreadDevice() {
		return unreadDevice;
	}

	public int getUnreadNotify() {
		return unreadNotify;
	}
}
