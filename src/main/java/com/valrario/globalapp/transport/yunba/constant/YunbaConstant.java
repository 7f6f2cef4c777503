/*
 * Holds two string keys and the integer push type codes that YunbaPushReceiver compares against
 * the parsed "type" field of each message.
 */
package com.valrario.globalapp.transport.yunba.constant;

public class YunbaConstant {

    public static final String REFRESH_COMMENT_LIST = "refresh_comment_list";
    public static final String YUNBA_ALIAS = "my_alias_";

    /**
     * 推送类型定义
     */
    public static final int TYPE_VIBRATE_WARNNING = 700;
    public static final int TYPE_LOW_BATTERY_WARNNING = 701;
    public static final int TYPE_DEVICE_FOLLOWING = 702;
    public static final int TYPE_DRUM_BROKEN = 703;
    public static final int TYPE_DROP_WARNNING = 704;

    /**
     * Only some codes have a case in the receiver's switch; 703, 704 and 720 through 726 fall to
     * its default branch.
     */
    public static final int TYPE_EXPERIENCE_BORROW = 711;
    public static final int TYPE_EXPERIENCE_RETURN = 712;
    public static final int TYPE_TAKE_BACK = 713;
    public static final int TYPE_ACTIVITY = 714;
    /**
     * This code, not TYPE_ONECHAT, is the one the receiver routes to chat forwarding.
     */
    public static final int TYPE_ORDER = 715;
    public static final int TYPE_DEVICE_UPDATE = 716;
    public static final int TYPE_APP_UPDATE = 717;

    public static final int TYPE_COMMENT = 720;
    public static final int TYPE_COMMENT_REPLY = 721;
    public static final int TYPE_PRAISE = 722;
    public static final int TYPE_FOLLOW = 723;
    public static final int TYPE_FORWARD = 724;

    public static final int TYPE_ONECHAT = 725;
    public static final int TYPE_GROUPCHAT = 726;

}
