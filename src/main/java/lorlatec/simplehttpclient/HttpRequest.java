package lorlatec.simplehttpclient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Objects;

/**
 * This class represents HTTP request.
 */
public class HttpRequest {

    private HttpURLConnection httpConnection;
    /**
     * Null leaves the connection's own timeout in place; send applies only the values that were
     * set.
     */
    private Integer connectTimeout;
    private Integer readTimeout;
    private String contentType;
    private String method = "GET";

    public HttpRequest(HttpURLConnection httpConnection) {
        this.httpConnection = httpConnection;
    }

    /**
     * Sets Http method for request.
     *
     * @param method Http method for request
     */
    public void method(String method){
        // Only null is rejected here; a method the connection does not know fails later in send
        // and is reported as an IO error.
        Objects.requireNonNull(method, "Http method can't be null");
        this.method = method;
    }

    /**
     * Sets timeout for connection to host.
     *
     * @param timeout Number of milliseconds
     */
    public void connectTimeout(int timeout) {
        // Applied in send; a negative value then fails there and is reported as a transform error.
        this.connectTimeout = timeout;
    }

    /**
     * Sets timeout for reading body from host.
     *
     * @param timeout Number of milliseconds
     */
    public void readTimeout(int timeout) {
        this.readTimeout = timeout;
    }

    /**
     * Sets <code>Content-Type</code> header in request.
     *
     * @param contentType <code>Content-Type</code> represented as a string
     */
    public void contentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Sets request header.
     *
     * @param name Name of header
     * @param value Value of header
     */
    public void header(String name, String value){
        Objects.requireNonNull(name, "Header key can't be null");
        Objects.requireNonNull(value, "Header value can't be null");
        // Replaces any earlier value of this name; call before send, as a connected request takes
        // no new properties.
        httpConnection.setRequestProperty(name, value);
    }

    /**
     * Add cookie to request.
     *
     * @param name Cookie name
     * @param value Cookie value
     */
    public void cookie(String name, String value){
        Objects.requireNonNull(name, "Cookie name can't be null");
        Objects.requireNonNull(value, "Cookie value can't be null");
        // Each call adds another Cookie value rather than replacing earlier ones; e.g. ("id", "7")
        // adds "id=7".
        httpConnection.addRequestProperty("Cookie", name+"="+value);
    }


    /**
     * Sends request to host.
     *
     * @param body Object which should be sended to host
     * @param transformer Object that implements {@link RequestTransformer} & responsible for transforming <code>body</code>
     *                    to byte[] ready to send to host
     *
     */
    public <T> void send(T body, RequestTransformer<T> transformer){
        try{
            // All settings reach the connection before getOutputStream connects it.
            httpConnection.setRequestMethod(method);
            if (connectTimeout != null) httpConnection.setConnectTimeout(connectTimeout);
            if (readTimeout != null) httpConnection.setReadTimeout(readTimeout);
            if (contentType != null) httpConnection.setRequestProperty("Content-Type", contentType);
            // A missing body reaches the transformer as null, so it may still add headers or cookies
            byte[] bodyBinary = transformer.transform(this, body);

            // The body goes out for every method other than GET; a null body sends none.
            if (!method.equals("GET") && body != null) {
                httpConnection.setDoOutput(true);
                try (OutputStream ostream = httpConnection.getOutputStream()) {
                    ostream.write(bodyBinary);
                    ostream.flush();
                }
            }
        } catch (IOException io) {
            throw new RuntimeException("IO error: " + io);
        } catch (Exception e) {
            throw new RuntimeException("Error during request transform: " + e);
        }
    }
}
