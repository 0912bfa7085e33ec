/*
 * Drives the request library against a loopback HTTP server and checks both what reaches the wire
 * and what reaches the listeners. It covers query and form encoding, Basic auth, multipart layout,
 * the mapping of statuses to error classes, queue order and stopping, and resumed file downloads.
 * Each test builds its own LoopbackServer, whose responder picks the answer from the path or
 * headers, and tearDown stops it. Requests run through run or Blowfish.start. Results are read
 * from Outcome objects or from event lists filled by listeners, after await has pumped the main
 * looper.
 */
package it.app3.android.blowfish;

import static it.app3.android.blowfish.LoopbackServer.await;
import static it.app3.android.blowfish.LoopbackServer.listen;
import static it.app3.android.blowfish.LoopbackServer.run;
import static it.app3.android.blowfish.LoopbackServer.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import it.app3.android.blowfish.LoopbackServer.JsonArrayRequest;
import it.app3.android.blowfish.LoopbackServer.JsonRequest;
import it.app3.android.blowfish.LoopbackServer.Outcome;
import it.app3.android.blowfish.exception.GenericStatusCodeError;
import it.app3.android.blowfish.exception.InternalServerError;
import it.app3.android.blowfish.exception.MethodNotAllowedError;
import it.app3.android.blowfish.exception.NotFoundError;
import it.app3.android.blowfish.exception.StatusCodeError;
import it.app3.android.blowfish.exception.UnauthorizedError;
import it.app3.android.blowfish.mime.FormUrlEncodedTypedOutput;
import it.app3.android.blowfish.mime.MultipartTypedOutput;
import it.app3.android.blowfish.mime.TypedFile;
import it.app3.android.blowfish.mime.TypedString;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlowFishClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Assigned inside each test; tearDown calls stop on it, so every test must create one.
     */
    private LoopbackServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void jsonObjectGetSendsQueryAndBasicAuthAndParsesTheAnswer() throws Exception {
        server = new LoopbackServer(exchange -> send(exchange, 200, "{\"utente\":{\"Username\":\"user\"}}"));
        JsonRequest request = new JsonRequest(server.config(), "/appointment");
        request.addUrlParameter("day", "2024-01-31");
        request.addUrlParameter("q", "a b&c");

        Outcome<JSONObject> outcome = run(request);

        assertEquals("user", outcome.result.getJSONObject("utente").getString("Username"));
        assertEquals(false, outcome.fromCache);
        assertEquals("GET", server.received.get(0).getRequestMethod());
        // The path joins the "/app/api" base from config() with the request path. The query is
        // form-encoded: the space in "a b&c" becomes '+' and the '&' becomes %26, so it cannot
        // split the parameter.
        assertEquals("/app/api/appointment?day=2024-01-31&q=a+b%26c",
                server.received.get(0).getRequestURI().toString());
        // The server answers 200 to everything, so this header went out on the first request
        // without any 401 challenge.
        assertEquals("Basic dXNlcjpwdw==", server.received.get(0).getRequestHeaders().getFirst("Authorization"));
    }

    @Test
    public void jsonArrayPostSendsAFormBodyAndNoQuery() throws Exception {
        server = new LoopbackServer(exchange -> send(exchange, 200, "[1,2]"));
        JsonArrayRequest request = new JsonArrayRequest(server.config(), "/km");
        request.setMethod(Request.Method.Post);
        request.addUrlParameter("ignored", "1");
        FormUrlEncodedTypedOutput form = new FormUrlEncodedTypedOutput();
        form.addField("idVehicle", "V1");
        form.addField("note", "a&b è");
        request.addMimeParameters(form);

        Outcome<JSONArray> outcome = run(request);

        assertEquals(2, outcome.result.getInt(1));
        // The URL parameter added to this POST does not appear in the URI.
        assertEquals("/app/api/km", server.received.get(0).getRequestURI().toString());
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8",
                server.received.get(0).getRequestHeaders().getFirst("Content-Type"));
        // Fields keep their order and are encoded in UTF-8: '&' becomes %26, the space becomes
        // '+', and è becomes its two bytes %C3%A8.
        assertEquals("idVehicle=V1&note=a%26b+%C3%A8", server.bodies.get(0));
    }

    @Test
    public void multipartPostSendsTextAndFileParts() throws Exception {
        server = new LoopbackServer(exchange -> send(exchange, 200, "{}"));
        File photo = folder.newFile("front_1.jpg");
        Files.write(photo.toPath(), "JPEG".getBytes());
        MultipartTypedOutput multipart = new MultipartTypedOutput();
        multipart.addPart("IdVeicolo", new TypedString("V1"));
        multipart.addPart("front_1", new TypedFile("image/jpg", photo));
        JsonRequest request = new JsonRequest(server.config(), "/photo");
        request.setMethod(Request.Method.Post);
        request.addMimeParameters(multipart);
        request.setContentType(multipart.mimeType());

        // Only onFinish sets fromCache, so a non-null value means the request finished without an
        // error.
        assertTrue(run(request).fromCache != null);

        String contentType = server.received.get(0).getRequestHeaders().getFirst("Content-Type");
        assertEquals(multipart.mimeType(), contentType);
        // Nine is the length of "boundary=", so the rest of the header is the boundary string
        // itself.
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        // Each part opens with "--" and the boundary. A string part is labelled text/plain in
        // UTF-8, a file part carries its file name and the given type, and the body ends with the
        // boundary followed by "--".
        assertEquals("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"IdVeicolo\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\nV1\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"front_1\"; filename=\"front_1.jpg\"\r\n"
                + "Content-Type: image/jpg\r\n\r\nJPEG\r\n"
                + "--" + boundary + "--\r\n", server.bodies.get(0));
    }

    @Test
    public void statusesOtherThan200ReachTheErrorListenerAsTheirErrors() throws Exception {
        server = new LoopbackServer(exchange -> send(exchange,
                Integer.parseInt(exchange.getRequestURI().getPath().substring(9)), "{\"error\":{\"message\":\"m\"}}"));
        // 201 shows that a 2xx status other than 200 still arrives as an error, here
        // GenericStatusCodeError.
        int[] codes = {401, 404, 405, 500, 201};
        Class<?>[] errors = {UnauthorizedError.class, NotFoundError.class, MethodNotAllowedError.class,
                InternalServerError.class, GenericStatusCodeError.class};
        for (int i = 0; i < codes.length; i++) {
            JsonRequest request = new JsonRequest(server.config(), "/" + codes[i]);
            // Only the 404 request asks for its error body, so onErrorResponse fills errorBody for
            // it and leaves the other four null.
            request.setParseBodyOnError(codes[i] == 404);

            Outcome<JSONObject> outcome = run(request);

            assertEquals(errors[i], outcome.error.getClass());
            assertEquals(codes[i], ((StatusCodeError) outcome.error).getErrorCode());
            assertEquals(codes[i] == 404 ? "404 {\"error\":{\"message\":\"m\"}}" : null, request.errorBody);
        }
    }

    @Test
    public void queueRunsItsRequestsInOrderPastAFailureThenFinishes() throws Exception {
        // Only "/b" gets a 500; "/a" and "/c" succeed.
        server = new LoopbackServer(exchange -> send(exchange, exchange.getRequestURI().getPath().endsWith("b") ? 500 : 200, "{}"));
        List<String> events = new ArrayList<>();
        Queue queue = Queue.createSyncQueue();
        queue.setListener(recorder(events));
        for (String path : new String[] {"/a", "/b", "/c"}) {
            JsonRequest request = new JsonRequest(server.config(), path);
            request.setOnFinishListener((result, fromCache) -> events.add(path));
            request.setOnErrorListener(error -> events.add(path + " failed"));
            queue.addRequest(request);
        }

        Blowfish.start(queue);
        // await pumps the main looper until the queue listener has recorded "finish".
        await(() -> events.contains("finish"));

        // The failing request's own error listener fires before the queue's onError. The queue
        // then still runs "/c" and ends with onFinish rather than onStop.
        assertEquals(List.of("/a", "/b failed", "queue error", "/c", "finish"), events);
        // The third request the server saw is "/c", so the failure neither skipped nor repeated a
        // request.
        assertEquals("/app/api/c", server.received.get(2).getRequestURI().getPath());
    }

    @Test
    public void requestsStartedOneAfterTheOtherRunOnceEach() throws Exception {
        server = new LoopbackServer(exchange -> send(exchange, 200, "{}"));
        List<String> events = new ArrayList<>();
        for (String path : new String[] {"/a", "/b", "/c"}) {
            JsonRequest request = new JsonRequest(server.config(), path);
            request.setOnFinishListener((result, fromCache) -> events.add(path));
            Blowfish.start(request);
        }
        await(() -> events.size() == 3);
        // The pause gives any extra send time to arrive before the count is checked.
        Thread.sleep(100);

        assertEquals(3, server.received.size());
        assertEquals(List.of("/a", "/b", "/c"), events);
    }

    @Test
    public void mandatoryRequestFailureStopsTheQueue() throws Exception {
        server = new LoopbackServer(exchange -> send(exchange, 404, ""));
        List<String> events = new ArrayList<>();
        Queue queue = Queue.createSyncQueue();
        queue.setListener(recorder(events));
        JsonRequest mandatory = new JsonRequest(server.config(), "/a");
        // Set directly on the field; when this request fails, the queue ends.
        mandatory.mMandatory = true;
        queue.addRequest(mandatory);
        queue.addRequest(new JsonRequest(server.config(), "/b"));

        Blowfish.start(queue);
        await(() -> events.contains("stop"));
        await(() -> !queue.isRunning());

        // The queue reports onError and then onStop, and never finish.
        assertEquals(List.of("queue error", "stop"), events);
        // "/b" never reached the server.
        assertEquals(1, server.received.size());
    }

    @Test
    public void stoppedQueueReportsNothingAndRunsNoFurtherRequest() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        server = new LoopbackServer(exchange -> {
            // Holds the first answer until the test releases it, so the queue can be stopped while
            // "/a" is in flight.
            release.await();
            send(exchange, 200, "{}");
        });
        List<String> events = new ArrayList<>();
        Queue queue = Queue.createSyncQueue();
        queue.setListener(recorder(events));
        JsonRequest first = new JsonRequest(server.config(), "/a");
        Outcome<JSONObject> outcome = listen(first);
        queue.addRequest(first);
        queue.addRequest(new JsonRequest(server.config(), "/b"));

        Blowfish.start(queue);
        await(() -> server.received.size() == 1);
        // The stop comes after "/a" reached the server but before its answer was sent.
        Blowfish.stop(queue);
        release.countDown();
        await(() -> !queue.isRunning());
        // The sleep and the extra await pump the looper once more, so any late callback lands in
        // events or outcome before the checks run.
        Thread.sleep(50);
        await(() -> true);

        assertTrue(events.isEmpty());
        assertEquals(1, server.received.size());
        // The late answer to "/a" reached neither the request's listeners nor the queue listener.
        assertTrue(!outcome.done());
    }

    @Test
    public void mainQueueGoesOnPastAThrowingRequestAndStopAllSilencesIt() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        server = new LoopbackServer(exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("slow")) {
                release.await();
            }
            send(exchange, 200, "{}");
        });
        Blowfish.start(new JsonRequest(server.config(), "/throws") {
            @Override
            public void onResponse(JSONObject response, boolean fromCache) {
                // Throws inside the success callback of "/throws", after the server has answered
                // it.
                throw new IllegalStateException("not parsed");
            }
        });
        // A later request still completes, so the throw did not break the requests that follow it.
        assertTrue(run(new JsonRequest(server.config(), "/next")).fromCache != null);

        JsonRequest slow = new JsonRequest(server.config(), "/slow");
        Outcome<JSONObject> stopped = listen(slow);
        Blowfish.start(slow);
        // "/throws", "/next" and "/slow" make three, so stopAll runs while the server is holding
        // "/slow".
        await(() -> server.received.size() == 3);
        Blowfish.stopAll();
        release.countDown();

        // A request started after stopAll still runs to its end.
        assertTrue(run(new JsonRequest(server.config(), "/after")).fromCache != null);
        Thread.sleep(50);
        await(() -> true);
        // The held "/slow" answer, released after stopAll, reaches none of its listeners.
        assertTrue(!stopped.done());
    }

    @Test
    public void fileRequestResumesOnlyWithPartialContent() throws Exception {
        server = new LoopbackServer(exchange -> {
            exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
            // Only a request to "/file" that carries exactly "Bytes=3-" gets a 206 with the
            // missing "def"; every other request gets the whole "abcdef" with a 200.
            boolean ranged = "Bytes=3-".equals(exchange.getRequestHeaders().getFirst("Range"));
            if (ranged && exchange.getRequestURI().getPath().endsWith("file")) {
                send(exchange, 206, "def");
            } else {
                send(exchange, 200, "abcdef");
            }
        });
        for (String path : new String[] {"/file", "/whole"}) {
            File file = folder.newFile(path.substring(1) + ".bin");
            Files.write(file.toPath(), "abc".getBytes());
            FileRequest request = new FileRequest(path, file, true, server.config()) {
                @Override
                public void onResponse(File response, boolean fromCache) {
                }
            };

            Outcome<File> outcome = run(request);

            assertEquals(file, outcome.result);
            // Both files end as "abcdef". Where a 206 came back, its "def" follows the kept "abc";
            // a 200 replaces the contents rather than producing "abcabcdef".
            assertEquals("abcdef", new String(Files.readAllBytes(file.toPath())));
        }
    }

    /**
     * Turns queue callbacks into the strings "finish", "queue error" and "stop" in the shared
     * list, in the order they fire.
     */
    private static QueueListener recorder(List<String> events) {
        return new QueueListener() {
            @Override
            public void onFinish() {
                events.add("finish");
            }

            @Override
            public void onError() {
                events.add("queue error");
            }

            @Override
            public void onStop() {
                events.add("stop");
            }
        };
    }
}
