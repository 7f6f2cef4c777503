package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-memory stand-in of the app backend on 127.0.0.1. Every path lives under /bike; every JSON
 * reply is HTTP 200 {"code":N,"msg":"...","data":...}, code 1 = success.
 * <pre>
 *   java -cp target/test-classes backend.BackendServer [port]     (or -Dbackend.port=N; default 8090)
 *   BackendServer s = BackendServer.start(0);  s.baseUrl();  s.state();  s.stop();
 * </pre>
 * Endpoint groups register in {@link #registerAreas}: add one line there for a new group.
 */
public final class BackendServer {
    public static final String ROOT = "/bike";
    public static final int DEFAULT_PORT = 8090;

    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final State state = new State();
    private HttpServer http;
    private ExecutorService pool;

    private BackendServer() throws IOException { }

    private static void registerAreas(BackendServer s) {
        AccountApi.register(s);
        UploadApi.register(s);
        BleApi.register(s);
        DataApi.register(s);
        DeviceApi.register(s);
        HomeApi.register(s);
        RankApi.register(s);
        MessageApi.register(s);
        ChatApi.register(s);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", DEFAULT_PORT);
        BackendServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s.state::deleteUploads));
        System.out.println("backend stand-in listening on " + s.baseUrl());
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer();
        registerAreas(s);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext(ROOT, s::serve);
        s.http.start();
        return s;
    }

    /** Registers an endpoint by its path below /bike ("/user/v1/login"); "/x/*" matches all below /x. */
    public synchronized void route(String path, Handler h) {
        if (routes.put(path, h) != null) throw new IllegalStateException("route registered twice: " + path);
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://localhost:" + port() + ROOT; }

    public State state() { return state; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        state.deleteUploads();
    }

    private synchronized Handler find(String path) {
        Handler h = routes.get(path);
        for (String p = path; h == null && p.lastIndexOf('/') > 0; ) {
            p = p.substring(0, p.lastIndexOf('/'));
            h = routes.get(p + "/*");
        }
        return h;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(ROOT.length()).replaceFirst("(.)/$", "$1");
        Call call = null;
        Reply reply;
        try {
            call = new Call(this, ex, path, readAll(ex.getRequestBody()));
            Handler h = find(path);
            Object out = null;
            if (h != null) {
                synchronized (state) { out = h.handle(call); }
            }
            reply = h == null ? call.error(Codes.UNKNOWN_ENDPOINT, "unknown endpoint " + ROOT + path)
                    : out instanceof Reply ? (Reply) out : call.ok(out);
        } catch (Exception e) {
            if (!(e instanceof Call.Fail)) e.printStackTrace();
            reply = e instanceof Call.Fail ? Reply.json(((Call.Fail) e).code, e.getMessage(), null)
                    : Reply.json(Codes.INTERNAL_ERROR, "internal error: " + e, null);
            if (call != null) call.replyHeaders.clear();  // no cookies on a failed call
        }
        Map<String, String> shown = new LinkedHashMap<String, String>();
        if (call != null) {
            for (Map.Entry<String, String> e : call.replyHeaders.entrySet()) ex.getResponseHeaders().set(e.getKey(), e.getValue());
            for (Map.Entry<String, String> e : call.params().entrySet()) {
                shown.put(e.getKey(), e.getKey().toLowerCase().contains("password") ? "***" : e.getValue());
            }
        }
        System.out.println(ex.getRequestMethod() + " " + ROOT + path + (shown.isEmpty() ? "" : " " + shown) + " -> "
                + (reply.raw != null ? "HTTP " + reply.status : "code " + reply.code + " " + reply.msg));
        byte[] body = reply.body();
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
