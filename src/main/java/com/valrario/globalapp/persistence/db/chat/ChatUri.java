package com.valrario.globalapp.persistence.db.chat;

import android.net.Uri;

/**
 * Addresses under which changes of the chat database are announced through
 * ContentResolver.notifyChange ("session_chg": a conversation got a message or was read).
 */
public class ChatUri {

    public static final String AUTHORITY = "com.valrario.globalapp.chat";

    public static final String SESSION_CHG = "session_chg";

    public static Uri getUriByPath(String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + path);
    }
}
