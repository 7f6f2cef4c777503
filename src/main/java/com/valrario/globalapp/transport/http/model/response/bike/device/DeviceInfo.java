package com.valrario.globalapp.transport.http.model.response.bike.device;

/**
 * A device bound to the user, as the device list and the device info give it.
 */
public class DeviceInfo {

    private String imei;
    private String nickname;
    private String bindTime;
    private int isDefault;
    /**
     * The bike's Bluetooth address as the server keeps it: 12 hex digits, no colons.
     */
    private String bleAddr;

    public String getImei() {
        return imei;
    }

    public String getNickname() {
        return nickname;
    }

    public String getBindTime() {
        return bindTime;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getBleAddr() {
        return bleAddr;
    }
}
