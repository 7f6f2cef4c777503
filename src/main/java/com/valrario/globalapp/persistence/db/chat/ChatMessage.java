/*
 * Holds one read-only chat message as its row appears in the chat database, including its
 * direction and send status.
 */
package com.valrario.globalapp.persistence.db.chat;

/**
 * One message of a conversation as the chat database keeps it.
 */
public class ChatMessage {

    /** Received from the peer. */
    public static final int TYPE_RECEIVED = 1;
    /** Written by the user. */
    public static final int TYPE_SENT = 2;

    /**
     * Set by insertSent, which stores a message before it goes out.
     */
    public static final int STATUS_SENDING = 0;
    /**
     * Also used for every received message.
     */
    public static final int STATUS_SENT = 1;
    public static final int STATUS_FAILED = 2;

    /**
     * The row _id, which is also the key that updateStatus takes.
     */
    private long id;
    private long sessionId;
    private int type;
    private String content;
    /**
     * Milliseconds, and the sort key of getMessages.
     */
    private long date;
    private int status;

    public ChatMessage(long id, long sessionId, int type, String content, long date, int status) {
        this.id = id;
        this.sessionId = sessionId;
        this.type = type;
        this.content = content;
        this.date = date;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public long getDate() {
        return date;
    }

    public int getStatus() {
        return status;
    }
}
