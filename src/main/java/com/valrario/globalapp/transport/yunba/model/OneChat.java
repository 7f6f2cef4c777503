package com.valrario.globalapp.transport.yunba.model;

import java.io.Serializable;

/**
 * A customer-service message pushed to the user (push type 715, key "oneChat"): who sent it, to
 * whom, its text and when it was written (ms).
 */
public class OneChat implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fromUid;
    private String toUid;
    private String nickname;
    private String photo;
    private String content;
    private long ctime;

    public String getFromUid() {
        return fromUid;
    }

    public String getToUid() {
        return toUid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public String getContent() {
        return content;
    }

    public long getCtime() {
        return ctime;
    }
}
