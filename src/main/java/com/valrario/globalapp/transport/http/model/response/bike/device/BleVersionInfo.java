package com.valrario.globalapp.transport.http.model.response.bike.device;

import java.io.Serializable;

/**
 * A new bike firmware: the title and notes shown in the update dialog, its version and where its
 * package is downloaded.
 */
public class BleVersionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private String version;
    private String downloadUrl;

    public BleVersionInfo() {
    }

    protected BleVersionInfo(BleVersionInfo info) {
        title = info.title;
        content = info.content;
        version = info.version;
        downloadUrl = info.downloadUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getVersion() {
        return version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
