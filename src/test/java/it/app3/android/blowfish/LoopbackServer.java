/*
 * Runs a JDK HttpServer on a free loopback port. Its single root context records each request and
 * its body, then hands the exchange to a responder supplied by the test. Static helpers let tests
 * send answers, attach an Outcome to a request, start it and poll the main looper until it is
 * done. JsonRequest and JsonArrayRequest pass the parsed JSON through unchanged, so tests see
 * exactly what the server sent.
 */
package it.app3.android.blowfish;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import it.app3.android.blowfish.auth.BasicAuthenticator;
import it.app3.android.blowfish.auth.Credentials;
import it.app3.android.blowfish.cache.NoCache;
import it.app3.android.blowfish.exception.BlowFishError;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/** A JDK HTTP server on 127.0.0.1 for the tests, with what they share. */
final class LoopbackServer {

    /**
     * May throw; the handler wraps any exception and still closes the exchange.
     */
    interface Responder {
        void respond(HttpExchange exchange) throws Exception;
    }

    /**
     * Written from server pool threads and read from the test thread, hence the copy-on-write
     * lists.
     */
    final List<HttpExchange> received = new CopyOnWriteArrayList<>();
    final List<String> bodies = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    LoopbackServer(Responder responder) throws Exception {
        // Port 0 lets the system pick a free port, which port() reads back; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // The body is read in full and stored before the exchange is recorded, so a test that
            // sees a request in received also finds its body.
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            received.add(exchange);
            try {
                responder.respond(exchange);
            } catch (Exception e) {
                // HttpHandler may only throw IOException, so checked exceptions are wrapped.
                throw new RuntimeException(e);
            } finally {
                // Closing in finally ends the exchange even when the responder throws, so the
                // client is not left waiting.
                exchange.close();
            }
        });
        server.start();
    }

    static void send(HttpExchange exchange, int status, String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // For sendResponseHeaders, -1 means no body while 0 would mean chunked, so an empty body
        // is sent as -1.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    int port() {
        return server.getAddress().getPort();
    }

    /** Built as the app builds its own: base path, Basic credentials sent up front, no cache. */
    NetworkConfig config() {
        NetworkConfig config = NetworkConfig.getHttp("127.0.0.1", "/app/api", port());
        config.setScheme(NetworkConfig.Scheme.http);
        config.setAuthenticator(new BasicAuthenticator(new Credentials("user", "pw")));
        config.setCache(new NoCache());
        config.setUseAndroidAuthenticator(false);
        return config;
    }

    void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs whatever has been posted to the main looper, so callbacks delivered there are
            // seen before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // A short pause lets background threads make progress between polls.
            Thread.sleep(5);
        }
    }

    /** Hears a request's outcome. */
    static class Outcome<T> implements OnFinishListener<T>, OnErrorListener {
        T result;
        /**
         * Boxed so that null marks "not finished"; done() relies on this, and tests read non-null
         * as success.
         */
        Boolean fromCache;
        BlowFishError error;

        @Override
        public void onFinish(T result, boolean fromCache) {
            this.result = result;
            this.fromCache = fromCache;
        }

        @Override
        public void onError(BlowFishError error) {
            this.error = error;
        }

        boolean done() {
            return fromCache != null || error != null;
        }
    }

    static <T> Outcome<T> run(Request<T> request) throws InterruptedException {
        // Listeners are attached before start so that no outcome can be missed.
        Outcome<T> outcome = listen(request);
        Blowfish.start(request);
        await(outcome::done);
        return outcome;
    }

    static <T> Outcome<T> listen(Request<T> request) {
        Outcome<T> outcome = new Outcome<>();
        request.setOnFinishListener(outcome);
        request.setOnErrorListener(outcome);
        return outcome;
    }

    /** Answers the parsed object; keeps the error body it is given. */
    static class JsonRequest extends JSONObjectRequest<JSONObject> {
        /**
         * Holds "status body", for example "404 {...}", once onErrorResponse has run.
         */
        String errorBody;

        JsonRequest(NetworkConfig config, String path) {
            setConfiguration(config);
            setPath(path);
        }

        @Override
        public JSONObject parseJSONObject(JSONObject jsonObject, boolean validate) {
            // The validate flag is ignored and the object is returned as parsed.
            return jsonObject;
        }

        @Override
        public void onResponse(JSONObject response, boolean fromCache) {
        }

        @Override
        public void onErrorResponse(String errorResponseBody, int errorStatusCode) {
            errorBody = errorStatusCode + " " + errorResponseBody;
        }
    }

    static class JsonArrayRequest extends JSONArrayRequest<JSONArray> {
        JsonArrayRequest(NetworkConfig config, String path) {
            setConfiguration(config);
            setPath(path);
        }

        @Override
        public JSONArray parseJSONArray(JSONArray jsonArray, boolean validate) {
            return jsonArray;
        }

        @Override
        public void onResponse(JSONArray response, boolean fromCache) {
        }
    }
}
