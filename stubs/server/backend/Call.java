package backend;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One request as a handler sees it (params, cookies, headers, session user) plus reply helpers. */
public final class Call {
    /** Thrown through {@link #fail} to answer with an error code from anywhere in a handler. */
    @SuppressWarnings("serial")
    public static final class Fail extends RuntimeException {
        public final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final BackendServer server;
    private final HttpExchange ex;
    private final String path;
    private final byte[] body;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> cookies = new LinkedHashMap<String, String>();
    final Map<String, String> replyHeaders = new LinkedHashMap<String, String>();
    private List<Multipart.Part> parts;

    Call(BackendServer server, HttpExchange ex, String path, byte[] body) throws Exception {
        this.server = server;
        this.ex = ex;
        this.path = path;
        this.body = body;
        String ct = header("Content-Type");
        for (String form : new String[] {ex.getRequestURI().getRawQuery(),
                ct == null || ct.toLowerCase().startsWith("application/x-www-form-urlencoded")
                        ? new String(body, StandardCharsets.UTF_8) : null}) {
            for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (IllegalArgumentException e) {
                    throw fail(Codes.BAD_PARAM, "malformed form data");
                }
            }
        }
        String cookie = header("Cookie");
        for (String c : cookie == null ? new String[0] : cookie.split(";")) {
            String[] kv = c.split("=", 2);
            if (kv.length == 2) cookies.put(kv[0].trim(), kv[1].trim());
        }
    }

    /** Path below /bike, e.g. "/user/v1/login". */
    public String path() { return path; }

    public String method() { return ex.getRequestMethod(); }

    public String header(String name) { return ex.getRequestHeaders().getFirst(name); }

    public String cookie(String name) { return cookies.get(name); }

    public byte[] body() { return body; }

    public State state() { return server.state(); }

    /** Form (or query) parameters, URL-decoded as UTF-8. */
    public Map<String, String> params() { return Collections.unmodifiableMap(params); }

    /** A parameter, or null. */
    public String param(String name) { return params.get(name); }

    /** A parameter, or def when it is missing or blank. */
    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.trim().isEmpty() ? def : v;
    }

    /** A parameter that must be present and not blank; otherwise the call answers BAD_PARAM. */
    public String required(String name) {
        String v = param(name, null);
        if (v == null) throw fail(Codes.BAD_PARAM, "missing parameter: " + name);
        return v;
    }

    /** A part of a multipart/form-data body, or null. */
    public Multipart.Part part(String name) {
        String ct = header("Content-Type");
        if (parts == null) parts = Multipart.parse(ct == null ? "" : ct, body);
        for (Multipart.Part p : parts) if (name.equals(p.name)) return p;
        return null;
    }

    /** "http://<host the client used>/bike", for URLs handed back to the client. */
    public String baseUrl() {
        String host = header("Host");
        return host == null ? server.baseUrl() : "http://" + host + BackendServer.ROOT;
    }

    /** The logged-in user, or null. */
    public State.User user() {
        try {
            return requireUser();
        } catch (Fail f) {
            return null;
        }
    }

    /** The logged-in user (cookies PassToken + BikeToken); otherwise fails 703 / 705 / 706 / 704. */
    public State.User requireUser() {
        String pass = cookie("PassToken"), bike = cookie("BikeToken");
        boolean noPass = pass == null || pass.isEmpty(), noBike = bike == null || bike.isEmpty();
        if (noPass) throw fail(noBike ? Codes.NO_BIKE_TOKEN : Codes.NO_PASS_TOKEN, "not logged in");
        State.Session s = state().session(pass);
        if (s == null) throw fail(Codes.SESSION_INVALID, "session unknown or ended (logged in elsewhere?)");
        if (!noBike && !bike.equals(s.bikeToken)) throw fail(Codes.BIKE_TOKEN_INVALID, "BikeToken is not this session's");
        return state().user(s.userId);
    }

    public Reply ok(Object data) { return Reply.json(Codes.OK, "ok", data); }

    public Reply ok() { return ok(null); }

    public Reply error(int code, String msg) { return Reply.json(code, msg, null); }

    /** Use as {@code throw call.fail(code, msg)}. */
    public Fail fail(int code, String msg) { return new Fail(code, msg); }

    public Call replyHeader(String name, String value) {
        replyHeaders.put(name, value);
        return this;
    }

    /** Sets the reply's one Set-Cookie (HttpEngine reads only one). */
    public Call setCookie(String name, String value) {
        return replyHeader("Set-Cookie", name + "=" + value + "; Path=/");
    }
}
