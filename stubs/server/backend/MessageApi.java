package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The message centre (message/v1/device: the bikes' warnings; message/v1/notify: notices), kept
 * per user, newest first, 10 a page from "start". A page carries the count of notices not read
 * before it (unreadNotify); the messages it shows are read from then on. Tests and other groups
 * add messages through {@link #add}. Needs a session.
 */
public final class MessageApi {
    private MessageApi() { }

    static final int PAGE = 10;

    /** One message; createTime "yyyy-MM-dd HH:mm:ss". */
    public static final class Message {
        public final String content, createTime, photo;
        public boolean read;

        Message(String content, String photo) {
            this.content = content;
            this.photo = photo == null ? "" : photo;
            this.createTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        }
    }

    /** Messages by state, then "device:"/"notify:" + user id, newest first. */
    private static final Map<State, Map<String, List<Message>>> MESSAGES = new WeakHashMap<State, Map<String, List<Message>>>();

    static void register(BackendServer s) {
        s.route("/message/v1/device", c -> page(c, true));
        s.route("/message/v1/notify", c -> page(c, false));
    }

    private static List<Message> of(State state, String userId, boolean warning) {
        return MESSAGES.computeIfAbsent(state, k -> new HashMap<String, List<Message>>())
                .computeIfAbsent((warning ? "device:" : "notify:") + userId, k -> new ArrayList<Message>());
    }

    /** Adds an unread warning (warning true) or notice for a user; photo may be null. */
    public static Message add(State state, String userId, boolean warning, String content, String photo) {
        synchronized (MESSAGES) {
            Message m = new Message(content, photo);
            of(state, userId, warning).add(0, m);
            return m;
        }
    }

    /** A user's warnings or notices, newest first. */
    public static List<Message> messages(State state, String userId, boolean warning) {
        synchronized (MESSAGES) {
            return new ArrayList<Message>(of(state, userId, warning));
        }
    }

    static int unread(State state, String userId, boolean warning) {
        int n = 0;
        for (Message m : messages(state, userId, warning)) if (!m.read) n++;
        return n;
    }

    /** Read by HomeApi for home/v1/data. */
    static int unreadNotify(State state, String userId) { return unread(state, userId, false); }

    static int unreadDevice(State state, String userId) { return unread(state, userId, true); }

    static Object page(Call c, boolean warning) {
        State.User u = c.requireUser();
        int start;
        try {
            start = Math.max(0, Integer.parseInt(c.param("start", "0")));
        } catch (NumberFormatException e) {
            throw c.fail(Codes.BAD_PARAM, "start must be a number");
        }
        int unreadNotify = unreadNotify(c.state(), u.userId);
        List<Message> all = messages(c.state(), u.userId, warning);
        List<Object> list = new ArrayList<Object>();
        for (Message m : all.subList(Math.min(start, all.size()), Math.min(start + PAGE, all.size()))) {
            m.read = true;
            list.add(Json.obj("content", m.content, "createTime", m.createTime, "photo", m.photo));
        }
        return c.ok(Json.obj("list", list, "hasNext", start + PAGE < all.size() ? 1 : 0, "unreadNotify", unreadNotify));
    }
}
