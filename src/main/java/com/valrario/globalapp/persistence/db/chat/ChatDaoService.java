/*
 * Stores chat sessions and messages in its own SQLite file. A session is one row per user and
 * peer, found or created by getSeesionId. Each message row points at its session and has a read
 * flag: received messages start unread and sent ones start read. The unread count and markRead
 * depend on that rule. Sent messages begin as sending, and updateStatus later moves them on.
 */
package com.valrario.globalapp.persistence.db.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valrario.globalapp.transport.yunba.model.OneChat;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat database: one session per user and peer (the customer service is peer 700) and the
 * messages of each session, received ones unread until the conversation is shown.
 */
public class ChatDaoService {

    /**
     * A database separate from the ORMLite one, with its own helper and version.
     */
    private static final String DATABASE_NAME = "chat.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_SESSION = "session";
    private static final String TABLE_MESSAGE = "message";

    private final ChatDbHelper mHelper;

    public ChatDaoService(Context context) {
        mHelper = new ChatDbHelper(context);
    }

    /**
     * The id of the session between a user and a peer; the session is created on first use.
     */
    public synchronized long getSeesionId(long userId, long peerId) {
        // Opened writable because a missing session is inserted in the same call.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String[] args = {String.valueOf(userId), String.valueOf(peerId)};
        Cursor cursor = db.query(TABLE_SESSION, new String[]{"_id"}, "user_id = ? AND peer_id = ?", args, null, null, null);
        try {
            // At most one row can match, given the UNIQUE (user_id, peer_id) constraint.
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("peer_id", peerId);
        // insert returns the new _id, or -1 if the row could not be written. The method is
        // synchronized so that two calls on this instance cannot both miss and insert.
        return db.insert(TABLE_SESSION, null, values);
    }

    /**
     * Received messages not read yet, over all sessions of the user.
     */
    public int getTotalUnreadCount(long userId) {
        // Joins through session to filter by user. Sent messages are stored with read = 1, so only
        // received ones count; with no messages the result is 0.
        Cursor cursor = mHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_MESSAGE + " m JOIN "
                + TABLE_SESSION + " s ON m.session_id = s._id WHERE s.user_id = ? AND m.read = 0", new String[]{String.valueOf(userId)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The messages of a session, oldest first.
     */
    public List<ChatMessage> getMessages(long sessionId) {
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE_MESSAGE, new String[]{"_id", "session_id", "type", "content", "date", "status"},
                "session_id = ?", new String[]{String.valueOf(sessionId)}, null, null, "date ASC, _id ASC");
        try {
            while (cursor.moveToNext()) {
                messages.add(new ChatMessage(cursor.getLong(0), cursor.getLong(1), cursor.getInt(2), cursor.getString(3),
                        cursor.getLong(4), cursor.getInt(5)));
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    /**
     * Stores a message pushed to the user, unread, in the session with its sender.
     */
    public long insertReceived(long userId, OneChat chat) {
        // The session is keyed by the sender, so a peer's pushes all land in one conversation; a
        // new sender creates the session.
        long sessionId = getSeesionId(userId, Long.valueOf(chat.getFromUid()));
        ContentValues values = new ContentValues();
        values.put("session_id", sessionId);
        values.put("type", ChatMessage.TYPE_RECEIVED);
        values.put("content", chat.getContent());
        // A ctime of 0 or below falls back to the current time in milliseconds.
        values.put("date", chat.getCtime() > 0 ? chat.getCtime() : System.currentTimeMillis());
        values.put("status", ChatMessage.STATUS_SENT);
        values.put("read", 0);
        return mHelper.getWritableDatabase().insert(TABLE_MESSAGE, null, values);
    }

    /**
     * Stores a message the user is sending, as sending.
     */
    public long insertSent(long sessionId, String content) {
        ContentValues values = new ContentValues();
        values.put("session_id", sessionId);
        values.put("type", ChatMessage.TYPE_SENT);
        values.put("content", content);
        values.put("date", System.currentTimeMillis());
        values.put("status", ChatMessage.STATUS_SENDING);
        // Stored already read, so neither getTotalUnreadCount nor markRead ever counts it.
        values.put("read", 1);
        return mHelper.getWritableDatabase().insert(TABLE_MESSAGE, null, values);
    }

    /**
     * Takes one of the ChatMessage.STATUS_* values, for example STATUS_FAILED after a failed send.
     * An unknown id changes no row.
     */
    public void updateStatus(long messageId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        mHelper.getWritableDatabase().update(TABLE_MESSAGE, values, "_id = ?", new String[]{String.valueOf(messageId)});
    }

    /**
     * Marks the received messages of a session read; returns how many were unread.
     */
    public int markRead(long sessionId) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        // update returns the number of rows changed, so a session already read gives 0.
        return mHelper.getWritableDatabase().update(TABLE_MESSAGE, values, "session_id = ? AND read = 0",
                new String[]{String.valueOf(sessionId)});
    }

    private static class ChatDbHelper extends SQLiteOpenHelper {

        ChatDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SESSION
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, peer_id INTEGER, UNIQUE (user_id, peer_id))");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id INTEGER, type INTEGER, content TEXT,"
                    + " date INTEGER, status INTEGER, read INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every statement uses IF NOT EXISTS, so this only adds missing tables and leaves
            // existing rows as they are.
            onCreate(db);
        }
    }
}
