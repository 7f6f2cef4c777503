package com.valrario.globalapp.transport.http.model.response.bike.device;

import com.valrario.globalapp.transport.http.model.response.base.data.sub.PageData;

/**
 * One page of the message centre, with the number of notices not read yet.
 */
public class MessageCenterArray extends PageData<MessageCenterBean> {

    private int unreadNotify;

    public int getUnreadNotify() {
        return unreadNotify;
    }
}
