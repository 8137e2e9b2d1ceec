package com.brisanor.android.cmn.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brisanor.android.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkRequestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;
    private volatile String lastQuery;
    private volatile String lastContentType;
    private volatile String lastBody;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port. base is built from the bound address after
        // start, so no fixed port is needed.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            lastQuery = exchange.getRequestURI().getRawQuery();
            lastContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            lastBody = read(exchange.getRequestBody());
            respond(exchange, 200, "{\"ok\":true}");
        });
        server.createContext("/missing", exchange -> respond(exchange, 404, "{\"error\":\"not found\"}"));
        server.createContext("/unchanged", exchange -> {
            // A length of -1 tells HttpServer that no response body follows, as a 304 requires.
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
        });
        server.createContext("/file", exchange -> respond(exchange, 200, "world"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getAppendsParametersToAnExistingQuery() {
        // The URL already holds a query, so the extra parameter must be joined with &, giving
        // "a=1&b=2". The callback must run on the main looper.
        NetworkRequest request = new NetworkRequest(base + "/echo?a=1", NetworkRequest.NetworkRequestMethod.GET);
        request.setRequestParameter("b", 2);
        Object[] outcome = run(request);
        assertEquals("a=1&b=2", lastQuery);
        assertTrue(((JSONObject) outcome[0]).optBoolean("ok"));
        assertSame(Looper.getMainLooper(), outcome[1]);
    }

    @Test
    public void postSendsFormBodyOrRawValueOrMultipart() throws Exception {
        // Two string parameters go out as a url-encoded form, with the space in "x y" sent as +.
        // The order of the pairs is not asserted, only that an & joins them.
        NetworkRequest form = new NetworkRequest(base + "/echo", NetworkRequest.NetworkRequestMethod.POST);
        form.setRequestParameter("a", "x y");
        form.setRequestParameter("b", "2");
        run(form);
        assertEquals("application/x-www-form-urlencoded", lastContentType);
        assertTrue(lastBody.contains("a=x+y") && lastBody.contains("b=2") && lastBody.contains("&"));

        NetworkRequest json = new NetworkRequest(base + "/echo", NetworkRequest.NetworkRequestMethod.POST);
        // Here a single parameter holding a JSON string must be sent as the raw body with type
        // application/json, not as a form field.
        json.setRequestParameter("payload", "{\"k\":1}");
        run(json);
        assertEquals("application/json", lastContentType);
        assertEquals("{\"k\":1}", lastBody);

        File upload = folder.newFile("note.txt");
        Files.write(upload.toPath(), "file bytes".getBytes(StandardCharsets.UTF_8));
        NetworkRequest multipart = new NetworkRequest(base + "/echo", NetworkRequest.NetworkRequestMethod.POST);
        // Adding a File must switch the request to multipart. The file part names note.txt, its
        // bytes are followed by CRLF and the next boundary, and the caption arrives as UTF-8 text
        // between a blank line and CRLF.
        multipart.setRequestParameter("attachment", upload);
        multipart.setRequestParameter("caption", "Zürich € 東京");
        run(multipart);
        assertTrue(lastContentType.startsWith("multipart/form-data; boundary="));
        assertTrue(lastBody.contains("filename=\"note.txt\""));
        assertTrue(lastBody.contains("file bytes\r\n--"));
        assertTrue(lastBody.contains("\r\n\r\nZürich € 東京\r\n"));
    }

    @Test
    public void downloadResumesByAppending() throws Exception {
        File destination = folder.newFile("download.txt");
        // The destination already holds "hello ", and the download must append "world" rather than
        // overwrite. With a destination set, onSuccess receives null.
        Files.write(destination.toPath(), "hello ".getBytes(StandardCharsets.UTF_8));
        NetworkRequest request = new NetworkRequest(base + "/file", NetworkRequest.NetworkRequestMethod.GET);
        request.setDownloadDestination(destination.getAbsolutePath());
        Object[] outcome = run(request);
        assertEquals(null, outcome[0]);
        assertEquals("hello world", new String(Files.readAllBytes(destination.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void errorStatusReachesOnErrorWithParsedBody() {
        // A 404 must reach onError as a NetworkResponseException that carries the status and the
        // body parsed into a JSONObject. A 304 with no body must also reach onError.
        Object[] outcome = run(new NetworkRequest(base + "/missing", NetworkRequest.NetworkRequestMethod.GET));
        NetworkResponseException exception = (NetworkResponseException) outcome[0];
        assertEquals(404, exception.getStatusCode());
        assertEquals("not found", ((JSONObject) exception.getResponse()).optString("error"));

        exception = (NetworkResponseException) run(new NetworkRequest(base + "/unchanged", NetworkRequest.NetworkRequestMethod.GET))[0];
        assertEquals(304, exception.getStatusCode());
    }

    @Test
    public void cancelledRequestReportsNothing() throws Exception {
        // received proves the request reached the server before cancel is called. answer holds the
        // handler until after cancel, and answered proves the response was then sent. The sleep
        // and the looper idle give any posted callback time to run, so a null outcome shows that
        // neither callback fired.
        CountDownLatch received = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        server.createContext("/slow", exchange -> {
            received.countDown();
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            respond(exchange, 200, "{\"ok\":true}");
            answered.countDown();
        });
        NetworkRequest request = new NetworkRequest(base + "/slow", NetworkRequest.NetworkRequestMethod.GET);
        Object[] outcome = new Object[1];
        request.runWithCompletionHandler(new INetworkRequest.CompletionHandler() {
            @Override
            public void onSuccess(Object result) {
                outcome[0] = "success";
            }

            @Override
            public void onError(Exception exception) {
                outcome[0] = exception;
            }
        });
        assertTrue(received.await(5, TimeUnit.SECONDS));
        request.cancel();
        answer.countDown();
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(outcome[0]);
    }

    private Object[] run(NetworkRequest request) {
        Object[] outcome = new Object[3];
        request.runWithCompletionHandler(new INetworkRequest.CompletionHandler() {
            @Override
            public void onSuccess(Object result) {
                outcome[0] = result;
                outcome[1] = Looper.myLooper();
                outcome[2] = true;
            }

            @Override
            public void onError(Exception exception) {
                outcome[0] = exception;
                outcome[1] = Looper.myLooper();
                outcome[2] = true;
            }
        });
        TestSupport.waitUntil(() -> outcome[2] != null);
        return outcome;
    }

    /**
     * The content length is the UTF-8 byte count, not the character count, so multi-byte text is
     * sent whole.
     */
    private static void respond(com.sun.net.httpserver.HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
