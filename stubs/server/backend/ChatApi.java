package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * The customer-service chat (ticket/v1/create): each message a user writes ("content") is kept
 * per user in arrival order; the answers reach the app as pushes (type 715), not through here.
 * Needs a session.
 */
public final class ChatApi {
    private ChatApi() { }

    private static final Map<State, Map<String, List<String>>> TICKETS = new WeakHashMap<State, Map<String, List<String>>>();

    static void register(BackendServer s) {
        s.route("/ticket/v1/create", ChatApi::create);
    }

    /** What a user has written to the customer service, oldest first. */
    public static List<String> tickets(State state, String userId) {
        synchronized (TICKETS) {
            Map<String, List<String>> byUser = TICKETS.get(state);
            List<String> t = byUser == null ? null : byUser.get(userId);
            return t == null ? new ArrayList<String>() : new ArrayList<String>(t);
        }
    }

    static Object create(Call c) {
        State.User u = c.requireUser();
        String content = c.required("content");
        synchronized (TICKETS) {
            TICKETS.computeIfAbsent(c.state(), k -> new TreeMap<String, List<String>>())
                    .computeIfAbsent(u.userId, k -> new ArrayList<String>()).add(content);
        }
        return c.ok();
    }
}
