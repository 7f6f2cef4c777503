package com.valrario.globalapp.transport.http.model.response.bike.device;

/**
 * A firmware package for the bike's Bluetooth module, as the Bluetooth version check gives it,
 * with the state of its download.
 */
public class BlueUpdate extends BleVersionInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Set once the package is on disk.
     */
    private boolean isDownLoad;
    /**
     * Bytes downloaded so far, out of max.
     */
    private int progress;
    /**
     * Size of the package in bytes, as the download reports it.
     */
    private int max;

    public BlueUpdate(BleVersionInfo info) {
        super(info);
    }

    public void setIsDownLoad(boolean isDownLoad) {
        this.isDownLoad = isDownLoad;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
