package com.valrario.globalapp.transport.http.model.response.bike.device;

/**
 * Answer of the bike firmware (BLE) version check: whether a newer firmware exists, whether it
 * must be installed, and its notes.
 */
public class BleVersionCheck {
    // 1 = a newer firmware exists
    private int hasNewVersion;
    // 1 = the update is forced
    private int isForce;
    private BleVersionInfo info;

    public int getHasNewVersion() {
        return hasNewVersion;
    }

    public int getIsForce() {
        return isForce;
    }

    public BleVersionInfo getInfo() {
        return info;
    }
}
