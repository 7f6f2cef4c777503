package com.valrario.globalapp.transport.http.model.response.bike.device;

/**
 * The title and notes of a new bike firmware, shown in the update dialog.
 */
public class BleVersionInfo {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
