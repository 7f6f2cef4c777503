package com.valrario.globalapp.transport.yunba.model;

/**
 * A push message as Yunba delivers it (JSON): its type code (see YunbaConstant), the time it was
 * sent (ms), and the part that type carries: a device event, a notice, an activity or a customer
 * service chat message.
 */
public class YunbaMsg {
    private String type;
    private String ptime;
    private PushDevice device;
    private Notice notice;
    private PushActivity activity;
    private OneChat oneChat;

    public String getType() {
        return type;
    }

    public String getPtime() {
        return ptime;
    }

    public PushDevice getDevice() {
        return device;
    }

    public Notice getNotice() {
        return notice;
    }

    public PushActivity getActivity() {
        return activity;
    }

    public OneChat getOneChat() {
        return oneChat;
    }

    /**
     * A notice (activity, device or app update): its title is the notification text.
     */
    public static class Notice {
        private String title;

        public String getTitle() {
            return title;
        }
    }

    /**
     * An activity announcement.
     */
    public static class PushActivity {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
