/*
 * Holds a status-200 JSON envelope or a raw body with its own status; body() prefers raw bytes.
 */
package backend;

import java.nio.charset.StandardCharsets;

/** A handler's answer: the JSON envelope {code, msg, data}, or a raw body (file download). */
public final class Reply {
    public final int code;
    public final String msg;
    public final Object data;
    final int status;
    final String contentType;
    final byte[] raw;

    private Reply(int code, String msg, Object data, int status, String contentType, byte[] raw) {
        this.code = code;
        this.msg = msg;
        this.data = data;
        this.status = status;
        this.contentType = contentType;
        this.raw = raw;
    }

    public static Reply json(int code, String msg, Object data) {
        return new Reply(code, msg, data, 200, "application/json; charset=UTF-8", null);
    }

    public static Reply raw(int status, String contentType, byte[] body) {
        return new Reply(0, null, null, status, contentType, body);
    }

    byte[] body() {
        return raw != null ? raw : Json.write(Json.obj("code", code, "msg", msg, "data", data)).getBytes(StandardCharsets.UTF_8);
    }
}
