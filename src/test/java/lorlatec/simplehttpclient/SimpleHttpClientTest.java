package lorlatec.simplehttpclient;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * Runs each job against the JDK's own HTTP server on 127.0.0.1. The server records what the last
 * request brought and answers every path with "réponse", a header and two cookies; /missing answers
 * 404, and /slow answers only after a second.
 */
public class SimpleHttpClientTest {

    private static final String REPLY = "réponse";

    private final SimpleHttpClient client = new SimpleHttpClient();
    private HttpServer server;
    private String base;
    /**
     * These fields are volatile because the handler writes them on a server thread while the
     * assertions read them on the test thread.
     */
    private volatile String method;
    private volatile String uri;
    private volatile Headers headers;
    private volatile byte[] received;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            uri = exchange.getRequestURI().toString();
            headers = exchange.getRequestHeaders();
            received = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/slow")) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            exchange.getResponseHeaders().add("X-Reply", "yes");
            exchange.getResponseHeaders().add("Set-Cookie", "session=xyz; Path=/");
            exchange.getResponseHeaders().add("Set-Cookie", "theme=dark");
            byte[] reply = REPLY.getBytes(UTF_8);
            // For HEAD the length is -1, which tells HttpExchange that no body follows, so the
            // write is skipped too.
            boolean head = method.equals("HEAD");
            // Only /missing gets 404, and it still sends the body that the error-path test reads.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, head ? -1 : reply.length);
            if (!head) exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getSendsContentTypeAndQueryParamsInMapOrder() {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("a", "1");
        query.put("b", "2");
        // LinkedHashMap keeps insertion order, so the query string must read a=1 then b=2.
        assertEquals(REPLY, client.get(base + "/path", "text/plain", query));
        assertEquals("GET", method);
        assertEquals("/path?a=1&b=2", uri);
        assertEquals("text/plain", headers.getFirst("Content-Type"));

        // With an empty map the expected URI carries no question mark at all.
        assertEquals(REPLY, client.get(base + "/path", Collections.<String, String>emptyMap()));
        assertEquals("/path", uri);
    }

    @Test
    public void postPutAndDeleteSendStringBodyAsUtf8() {
        // The non-ASCII characters make the byte comparison show whether UTF-8 was used, since
        // other charsets encode them differently.
        String body = "grüße €";
        assertEquals(REPLY, client.post(base, body));
        assertReceived("POST", body);
        assertEquals(REPLY, client.put(base, body));
        assertReceived("PUT", body);
        assertEquals(REPLY, client.delete(base, body));
        assertReceived("DELETE", body);
    }

    @Test
    public void headReadsStatusAndHeaderWithEmptyBody() {
        ResponseTransformer<String> describe = (r, b) -> r.status() + " " + r.header("X-Reply") + " " + b.length;
        // The expected text ends in 0 because the server sends no body for HEAD.
        assertEquals("200 yes 0", client.head(base, "", describe));
        assertEquals("HEAD", method);
    }

    @Test
    public void requestTransformerMakesBodyAndAddsHeaderAndCookies() {
        // 21 becomes the bytes of "42", and the two cookie calls are expected to arrive as two
        // Cookie values in the order they were set.
        RequestTransformer<Integer> doubled = (request, number) -> {
            request.header("X-Number", "doubled");
            request.cookie("id", "7");
            request.cookie("lang", "fr");
            return Integer.toString(number * 2).getBytes(UTF_8);
        };
        assertEquals(REPLY, client.post(base, 21, doubled));
        assertArrayEquals("42".getBytes(UTF_8), received);
        assertEquals("doubled", headers.getFirst("X-Number"));
        assertEquals(Arrays.asList("id=7", "lang=fr"), headers.get("Cookie"));

        RequestTransformer<String> text = (request, body) -> {
            request.header("X-Number", String.valueOf(body));
            return SimpleHttpClient.DEFAULT_REQUEST_TRANSFORMER.transform(request, body);
        };
        // The body is null here, so String.valueOf gives the header "null", and the default
        // transformer is expected to send zero bytes.
        assertEquals(REPLY, client.post(base, null, text));
        assertEquals("null", headers.getFirst("X-Number"));
        assertArrayEquals(new byte[0], received);
    }

    @Test
    public void responseTransformerReadsStatusHeaderCookiesAndBodyAlsoOnError() {
        Map<String, String> cookies = new HashMap<>();
        cookies.put("session", "xyz");
        cookies.put("theme", "dark");
        ResponseTransformer<String> describe = (r, b) -> {
            // The server sends two Set-Cookie headers, one carrying Path=/, and the expected map
            // holds only the names and values.
            assertEquals(cookies, r.cookie());
            // The mixed case in "x-REPLY" checks that header lookup ignores case.
            return r.status() + " " + r.header("x-REPLY") + " " + new String(b, UTF_8);
        };
        assertEquals("200 yes " + REPLY, client.get(base, describe));
        // The 404 reply must still hand the status and body to the transformer rather than
        // throwing.
        assertEquals("404 yes " + REPLY, client.get(base + "/missing", describe));
    }

    @Test
    public void requestAndResponseWorkOnOwnConnection() throws IOException {
        HttpURLConnection connection = open(base + "/own");
        HttpRequest request = new HttpRequest(connection);
        request.method("PUT");
        request.contentType("text/plain");
        request.send("ü", SimpleHttpClient.DEFAULT_REQUEST_TRANSFORMER);
        HttpResponse response = new HttpResponse(connection);
        assertEquals(200, response.status());
        assertEquals(REPLY, response.body(SimpleHttpClient.DEFAULT_RESPONSE_TRANSFORMER));
        assertReceived("PUT", "ü");
        assertEquals("text/plain", headers.getFirst("Content-Type"));

        HttpURLConnection slow = open(base + "/slow");
        HttpRequest slowRequest = new HttpRequest(slow);
        // The read timeout is 100 ms while /slow waits 1000 ms, so the timeout surfaces when the
        // status is read.
        slowRequest.readTimeout(100);
        slowRequest.send("", SimpleHttpClient.DEFAULT_REQUEST_TRANSFORMER);
        assertFails("IO errorRead timed out", () -> new HttpResponse(slow).status());
    }

    @Test
    public void errorsArriveAsRuntimeExceptionsWithTheirMessages() {
        assertFails("Malformed URL error no protocol: not a url", () -> client.get("not a url"));
        assertFails("Error during request transform: java.lang.NullPointerException: Header key can't be null",
                () -> client.get(base, (RequestTransformer<Object>) (r, b) -> {
                    r.header(null, "value");
                    return null;
                }));
        // HttpURLConnection rejects methods it does not know, so FETCH fails inside send.
        assertFails("IO error: java.net.ProtocolException: Invalid HTTP method: FETCH", () -> {
            HttpRequest request = new HttpRequest(open(base));
            request.method("FETCH");
            request.send("", SimpleHttpClient.DEFAULT_REQUEST_TRANSFORMER);
        });
    }

    private void assertReceived(String expectedMethod, String expectedBody) {
        assertEquals(expectedMethod, method);
        assertArrayEquals(expectedBody.getBytes(UTF_8), received);
    }

    /**
     * Only RuntimeException and its subclasses pass, and the message must match exactly.
     */
    private static void assertFails(String message, ThrowingRunnable call) {
        assertEquals(message, assertThrows(RuntimeException.class, call).getMessage());
    }

    private static HttpURLConnection open(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, so an empty body yields an
     * empty array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = in.read(chunk)) != -1) {
            out.write(chunk, 0, read);
        }
        return out.toByteArray();
    }
}
