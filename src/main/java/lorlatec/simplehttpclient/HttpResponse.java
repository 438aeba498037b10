package lorlatec.simplehttpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps one connection; the body and the cookies are read on first use and then reused.
 */
public class HttpResponse {

    private HttpURLConnection httpConnection;
    private byte[] body;
    private Map<String, String> cookies;

    public HttpResponse(HttpURLConnection httpConnection) {
        this.httpConnection = httpConnection;
    }

    /**
     * Returns a numeric value corresponding to the HTTP status code contained in the response.
     * (e.g. 200 for OK)
     *
     * @return HTTP status code
     */
    public int status() {
        try {
            return httpConnection.getResponseCode();
        } catch (IOException io) {
            throw new RuntimeException("IO error" + io.getMessage());
        }
    }

    /**
     * Return the string value of header which name is defined as a string parameter.
     *
     * @param name Header name
     * @return  value of the named header field or null if there is no such field
     */
    public String header(String name) {
        return httpConnection.getHeaderField(name);
    }

    /**
     * Return cookie sets by host.
     *
     * @return Map<String, String> contains cookies
     */
    public Map<String, String> cookie() {
        if (cookies == null) {
            readCookie();
        }
        return cookies;
    }

    /**
     * Read response body from host.
     *
     * @param transformer Object that implements {@link ResponseTransformer} and responsible for transforming
     *                    byte[] awaited from host to another particular type.
     */
    public <T> T body(ResponseTransformer<T> transformer) {
        try {
            // Read once and cached, since the stream can be consumed only once; later calls hand
            // the same bytes to each transformer.
            if (body == null) readBody();
            return transformer.transform(this, body);
        } catch (IOException io) {
            throw new RuntimeException("IO error" + io.getMessage());
        } catch (Exception e) {
            throw new RuntimeException("Error during response transform" + e.getMessage());
        }
    }

    private void readBody() throws IOException {
        InputStream istream;
        try {
            // Error statuses make getInputStream throw, so the error stream is read instead; with
            // neither stream, the body is an empty array.
            istream = httpConnection.getInputStream();
        } catch (IOException ioexception){
            istream = httpConnection.getErrorStream();
        }
        if (istream != null) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            try {
                while ((read = istream.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
            } finally {
                istream.close();
            }
            body = buffer.toByteArray();
        } else {
            body = new byte[0];
        }
    }

    private void readCookie() {
        cookies = new HashMap<String, String>();
        // Header names are case-insensitive, so Set-Cookie is found in any letter case; the
        // status line's null key matches no name.
        httpConnection.getHeaderFields().forEach((name, setCookies) -> {
            if ("Set-Cookie".equalsIgnoreCase(name)) {
                setCookies.forEach(it -> {
                    // Keeps the first name=value pair of each Set-Cookie header, splitting at the
                    // first '=': "t=a=b; Path=/" gives t to "a=b". A repeated name keeps the last
                    // value. A first part with no '=' holds no pair and is skipped.
                    String[] firstKeyPair = it.split(";", 2)[0].split("=", 2);
                    if (firstKeyPair.length == 2) cookies.put(firstKeyPair[0], firstKeyPair[1]);
                });
            }
        });
    }

}
