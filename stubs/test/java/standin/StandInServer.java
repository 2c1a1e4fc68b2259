/*
 * Stand-in for the game's server and the promotion server, on this machine (JDK httpserver).
 * Its port comes from the app's game_server_url setting. Each area's answers live in its own
 * handler class; every request is kept so that tests can read what the app sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.robolectric.RuntimeEnvironment;

public final class StandInServer {

    /** A request as the server got it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final com.sun.net.httpserver.Headers headers;
        public final String body;

        Request(String method, String path, String query, com.sun.net.httpserver.Headers headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query);
        }
    }

    /** A handler that answers with status and body computed from the request. */
    public interface Answer {
        void answer(Request request, HttpExchange exchange) throws IOException;
    }

    private static HttpServer sServer;
    private static final List<Request> REQUESTS = new ArrayList<Request>();

    private StandInServer() {
    }

    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        URI base = URI.create(RuntimeEnvironment.getApplication().getString(com.linecorp.LGRGS.R.string.game_server_url));
        try {
            sServer = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen on " + base, e);
        }
        sServer.setExecutor(Executors.newCachedThreadPool());
        AuthHandlers.register();
        BillingHandlers.register();
        ResourceHandlers.register();
        PushHandlers.register();
        PromotionHandlers.register();
        sServer.start();
    }

    /** Serves every request under the path prefix with the answer. */
    public static void handle(String pathPrefix, final Answer answer) {
        sServer.createContext(pathPrefix, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(),
                        new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                synchronized (REQUESTS) {
                    REQUESTS.add(request);
                }
                try {
                    answer.answer(request, exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static List<Request> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<Request>(REQUESTS);
        }
    }

    /** The last request whose path starts with the prefix, or null. */
    public static Request lastRequest(String pathPrefix) {
        List<Request> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.startsWith(pathPrefix)) {
                return all.get(i);
            }
        }
        return null;
    }

    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
