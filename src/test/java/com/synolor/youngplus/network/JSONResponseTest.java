/*
 * Exercises JSONResponse against a JDK HttpServer on a free loopback port, started before and
 * stopped after each test. The handler runs on the server's own thread, so it keeps the last
 * request's content type and body in volatile fields. It replies with a fixed JSON object, except
 * status 500 for /error and a body that is not JSON for /text. Callbacks append to calls, and
 * awaitOnlyCall runs the main looper until exactly one has come, so each request is sent and
 * checked before the next.
 */
package com.synolor.youngplus.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JSONResponseTest {
    private HttpServer server;
    private String base;
    /** Content type and body of the last request the server got. */
    private volatile String receivedType;
    private volatile String receivedBody;
    /** Every callback: the json and the error flag, each checked to run on the main thread. */
    private final List<Object[]> calls = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] bytes = new byte[4096];
                int count;
                while ((count = in.read(bytes)) != -1) body.write(bytes, 0, count);
                receivedType = exchange.getRequestHeaders().getFirst("Content-Type");
                receivedBody = body.toString("UTF-8");
                String path = exchange.getRequestURI().getPath();
                // Every path but /text gets the JSON reply, so paths such as /api/daily need no
                // handler of their own.
                byte[] reply = (path.equals("/text") ? "not json" : "{\"rc\":0,\"msg\":\"好\"}").getBytes("UTF-8");
                exchange.sendResponseHeaders(path.equals("/error") ? 500 : 200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private JSONResponse.JSONResponseComplete recorder() {
        return new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean isError) {
                // The assertion comes before the add, so a callback off the main thread is never
                // recorded and the size check in awaitOnlyCall fails.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                calls.add(new Object[]{json, isError});
            }
        };
    }

    /** Runs the main looper until the callback came, then a while longer to catch a second one. */
    private Object[] awaitOnlyCall() throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s, each running what the request's thread has
        // posted to the main looper.
        for (int i = 0; i < 1000 && calls.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The extra 100 ms lets a duplicate callback arrive before the size check, which must see
        // exactly one.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls.size());
        return calls.remove(0);
    }

    @Test
    public void postsFormAndCallsBackWithTheJson() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("list", "[{\"value\":\"200\"}]");
        new JSONResponse(RuntimeEnvironment.getApplication(), base + "/api/daily", params, recorder());
        Object[] call = awaitOnlyCall();
        assertEquals(false, call[1]);
        assertEquals("好", ((JSONObject) call[0]).getString("msg"));
        assertTrue(receivedType.startsWith("application/x-www-form-urlencoded"));
        // The value is percent-encoded: [ becomes %5B, { %7B, the quote %22 and the colon %3A.
        assertEquals("list=%5B%7B%22value%22%3A%22200%22%7D%5D", receivedBody);

        // The string form sends its query string as it is and gets the object without a flag.
        final List<JSONObject> plain = new ArrayList<>();
        // This form takes a body already built and a callback with only the json; pairing it with
        // false lets awaitOnlyCall serve it unchanged.
        new JSONResponse(RuntimeEnvironment.getApplication(), base + "/api/service_detail", "id=5&ver=2", new JSONResponse.onComplete() {
            @Override
            public void onComplete(JSONObject json) {
                calls.add(new Object[]{json, false});
            }
        });
        assertEquals(0, ((JSONObject) awaitOnlyCall()[0]).getInt("rc"));
        assertEquals("id=5&ver=2", receivedBody);
    }

    @Test
    public void failuresGiveAnEmptyObjectAndTheErrorFlag() throws Exception {
        // A ServerSocket on port 0, closed straight away, leaves a port with nothing listening, so
        // connecting there is refused.
        ServerSocket closed = new ServerSocket(0);
        String refused = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        closed.close();
        // Three failures: an HTTP 500, a 200 whose body is not JSON, and a refused connection;
        // each must give an empty object with the flag true.
        for (String url : new String[]{base + "/error", base + "/text", refused}) {
            new JSONResponse(RuntimeEnvironment.getApplication(), url, new HashMap<String, String>(), recorder());
            Object[] call = awaitOnlyCall();
            assertEquals(url, true, call[1]);
            assertEquals(url, 0, ((JSONObject) call[0]).length());
        }

        // The string form reports a failure as an empty object.
        new JSONResponse(RuntimeEnvironment.getApplication(), base + "/error", "id=5", new JSONResponse.onComplete() {
            @Override
            public void onComplete(JSONObject json) {
                calls.add(new Object[]{json, null});
            }
        });
        assertEquals(0, ((JSONObject) awaitOnlyCall()[0]).length());
    }

    @Test
    public void uploadsFilesAsMultipart() throws Exception {
        File image = File.createTempFile("meal", ".jpg");
        FileOutputStream out = new FileOutputStream(image);
        out.write("JPEGDATA".getBytes("UTF-8"));
        out.close();
        Map<String, String> params = new HashMap<>();
        params.put("action", "upload");
        Map<String, File> files = new HashMap<>();
        files.put("image", image);
        new JSONResponse(RuntimeEnvironment.getApplication(), base + "/api/calorie", params, files, recorder());
        assertEquals(false, awaitOnlyCall()[1]);
        // The boundary changes with each request, so only the prefix is checked; each part's
        // content follows a blank CRLF line and ends with CRLF.
        assertTrue(receivedType.startsWith("multipart/form-data; boundary="));
        assertTrue(receivedBody.contains("name=\"action\"\r\n\r\nupload\r\n"));
        assertTrue(receivedBody.contains("name=\"image\"; filename=\"" + image.getName() + "\""));
        assertTrue(receivedBody.contains("\r\n\r\nJPEGDATA\r\n"));
    }
}
