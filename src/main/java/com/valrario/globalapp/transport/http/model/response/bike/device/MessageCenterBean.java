package com.valrario.globalapp.transport.http.model.response.bike.device;

/**
 * One message of the message centre (a device warning or a notice); createTime is
 * "yyyy-MM-dd HH:mm:ss".
 */
public class MessageCenterBean {

    private String content;
    private String createTime;
    private String photo;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPhoto() {
        return photo;
    }
}
