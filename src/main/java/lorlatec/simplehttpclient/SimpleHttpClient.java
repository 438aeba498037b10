/*
 * Sends one HTTP request per call over HttpURLConnection and returns the reply converted to a
 * caller-chosen type. Every public get, post, put, delete and head overload fills in a method
 * name, optional content type, optional query map, body and transformers, then passes them to
 * httpRequest. httpRequest builds the URL, opens a connection and uses HttpRequest to set the
 * method and Content-Type and write the body. It then has HttpResponse buffer the whole reply and
 * hand it to a ResponseTransformer. Bodies travel as bytes: a RequestTransformer turns the
 * caller's object into bytes, a ResponseTransformer turns reply bytes into the result, and UTF-8
 * String versions serve as defaults. The class has no instance fields, so calls share no state.
 */
package lorlatec.simplehttpclient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

/**
 * Simple http client based on <code>HttpURLConnection</code>.
 * Provides only method <code>byte[]</code> body.
 * <br/><br/>
 * You can use it for quick test REST API endpoints which don't use content types like application/json or others.
 * But it provides convenient interface for transforming your objects to byte[] when the need arise.
 */
public class SimpleHttpClient {

    /**
     * Sends the String body encoded as UTF-8; used by every overload that takes a String
     * body. A null body gives no bytes, and none are sent.
     */
    public static final RequestTransformer<String> DEFAULT_REQUEST_TRANSFORMER = (r, b) -> b == null ? null : b.getBytes("UTF-8");
    /**
     * Decodes the reply bytes as UTF-8. HttpResponse.readBody stores an empty array when neither
     * the input nor the error stream exists, so b is not null here and a reply with no body gives
     * the empty string.
     */
    public static final ResponseTransformer<String> DEFAULT_RESPONSE_TRANSFORMER = (r, b) -> new String(b, "UTF-8");

    /**
     * Builds the query string from the map in its iteration order. Keys and values are appended as
     * given, and a null key or value becomes the text null through string concatenation. For a map
     * holding a=1 then b=2 it returns ?a=1&b=2; for an empty map it returns the empty string.
     */
    private static String convertQueryParamsMapToUrlString(Map<String, String> queryParams) {
        String result = "?";
        boolean first = true;
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            // The flag puts an ampersand before every pair but the first: the loop first yields
            // ?a=1, then ?a=1&b=2.
            if (!first) result += "&";
            result += entry.getKey() + "="+entry.getValue();
            first = false;
        }
        // Only an empty map leaves the lone question mark, so only then is the result dropped and
        // the URL left unchanged.
        return result.equals("?") ? "" : result;
    }

    /**
     * Runs one complete exchange and returns the transformed reply. Setup must come before send,
     * and send before the reply is read, because HttpURLConnection connects on first output or
     * input and rejects method and header changes after that. Checked URL and I/O failures from
     * building or opening the connection are rethrown here as RuntimeException, with a prefix
     * naming the kind. Failures inside send and body already arrive as RuntimeException and pass
     * through.
     */
    private <K,V> V httpRequest(String method, String url, String contentType, Map<String, String> queryParams,
                                K body, RequestTransformer<K> requestTransformer, ResponseTransformer<V> responseTransformer) {
        try{
            URL requestedUrl;
            // A null map skips the query string entirely; a non-null empty map also adds nothing,
            // since the converter returns an empty string.
            if (queryParams != null) {
                String queryString = convertQueryParamsMapToUrlString(queryParams);
                requestedUrl = new URL(url+queryString);
            } else {
                requestedUrl = new URL(url);
            }

            // openConnection only prepares the connection; nothing goes over the network until
            // send writes a body or the reply is read. A URL whose scheme yields a connection
            // other than HttpURLConnection, such as file:, fails here with ClassCastException.
            HttpURLConnection httpConnection = (HttpURLConnection) requestedUrl.openConnection();
            HttpRequest clientRequest = new HttpRequest(httpConnection);
            // The method name is not checked here; HttpURLConnection checks it inside send, where
            // a ProtocolException for an unknown name is wrapped as a RuntimeException.
            clientRequest.method(method);
            // With a null content type this class sets no Content-Type header.
            if (contentType != null) clientRequest.contentType(contentType);
            // Everything that shapes the request, including header or cookie calls made by the
            // request transformer, must happen in this call, before the response object reads from
            // the connection.
            clientRequest.send(body, requestTransformer);
            // HttpResponse wraps the same connection, so when no body was written, reading from it
            // is what sends the request.
            HttpResponse clientResponse = new HttpResponse(httpConnection);
            // The status code is never examined. readBody falls back to the error stream when
            // getInputStream throws, which HttpURLConnection does for status codes of 400 and up,
            // so an error reply's body comes back as the result like any other.
            V result = clientResponse.body(responseTransformer);

            // Disconnect comes after the body is fully buffered in memory, so the returned result
            // no longer depends on the connection.
            httpConnection.disconnect();
            return result;
        } catch (MalformedURLException murl) {
            throw new RuntimeException("Malformed URL error " + murl.getMessage());
        } catch (ProtocolException prot) {
            throw new RuntimeException("Protocol error " + prot.getMessage());
        } catch (IOException e) {
            throw new RuntimeException("IO error: " + e.getMessage());
        }
    }

    /**
     * GET overloads pass a null body, so send hands the transformer null and never writes the
     * result; the default here returns null bytes, which are discarded.
     */
    public String get(String url) {
        return httpRequest("GET", url, null, null, null,(r,b)->null, DEFAULT_RESPONSE_TRANSFORMER);
    }
    /**
     * Because send calls this transformer with a null body, it matters only through what it does
     * to the HttpRequest argument, such as header or cookie calls; the bytes it returns are never
     * written.
     */
    public <K> String get(String url, RequestTransformer<K> requestTransformer) {
        return httpRequest("GET", url, null, null, null, requestTransformer,DEFAULT_RESPONSE_TRANSFORMER);
    }
    /**
     * get(url, RequestTransformer) and get(url, ResponseTransformer) both take a two-argument
     * functional type, so an implicitly typed lambda matches both and does not compile; callers
     * pass a typed variable or a cast.
     */
    public <V> V get(String url, ResponseTransformer<V> responseTransformer) {
        return httpRequest("GET", url, null, null, null,(r,b)->null, responseTransformer);
    }
    public <K,V> V get(String url, RequestTransformer<K> requestTransformer, ResponseTransformer<V> responseTransformer) {
        return httpRequest("GET", url, null, null, null, requestTransformer, responseTransformer);
    }

    /**
     * The content type only sets a Content-Type header; GET writes no body for it to describe.
     */
    public String get(String url, String contentType) {
        return httpRequest("GET", url, contentType, null, null,(r,b)->null, DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <K> String get(String url, String contentType, RequestTransformer<K> requestTransformer) {
        return httpRequest("GET", url, contentType, null, null, requestTransformer,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <V> V get(String url, String contentType, ResponseTransformer<V> responseTransformer) {
        return httpRequest("GET", url, contentType, null, null,(r,b)->null, responseTransformer);
    }
    public <K,V> V get(String url, String contentType, RequestTransformer<K> requestTransformer, ResponseTransformer<V> responseTransformer) {
        return httpRequest("GET", url, contentType, null, null, requestTransformer, responseTransformer);
    }

    /**
     * Query parameters are how these overloads carry data in a GET, since the body stays null; a
     * null map adds no query string.
     */
    public String get(String url, Map<String, String> queryParams) {
        return httpRequest("GET", url, null, queryParams, null,(r,b)->null, DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <K> String get(String url, Map<String, String> queryParams, RequestTransformer<K> requestTransformer) {
        return httpRequest("GET", url, null, queryParams, null, requestTransformer,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <V> V get(String url, Map<String, String> queryParams, ResponseTransformer<V> responseTransformer) {
        return httpRequest("GET", url, null, queryParams, null,(r,b)->null, responseTransformer);
    }
    public <K,V> V get(String url, Map<String, String> queryParams, RequestTransformer<K> requestTransformer, ResponseTransformer<V> responseTransformer) {
        return httpRequest("GET", url, null, queryParams, null, requestTransformer, responseTransformer);
    }

    /**
     * The fullest GET forms; each shorter GET overload makes the same call with null content type
     * or query map and the default transformers.
     */
    public String get(String url, String contentType, Map<String, String> queryParams) {
        return httpRequest("GET", url, contentType, queryParams, null,(r,b)->null, DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <K> String get(String url, String contentType, Map<String, String> queryParams, RequestTransformer<K> requestTransformer) {
        return httpRequest("GET", url, contentType, queryParams, null, requestTransformer,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <V> V get(String url, String contentType, Map<String, String> queryParams, ResponseTransformer<V> responseTransformer) {
        return httpRequest("GET", url, contentType, queryParams, null,(r,b)->null, responseTransformer);
    }
    public <K,V> V get(String url, String contentType, Map<String, String> queryParams, RequestTransformer<K> requestTransformer, ResponseTransformer<V> responseTransformer) {
        return httpRequest("GET", url, contentType, queryParams, null, requestTransformer, responseTransformer);
    }

    /**
     * POST overloads write the transformed body, since only GET skips it; a null body sends none.
     * String bodies use the UTF-8 default transformer.
     */
    public String post(String url, String body) {
        return httpRequest("POST", url, null, null, body, DEFAULT_REQUEST_TRANSFORMER,DEFAULT_RESPONSE_TRANSFORMER);
    }
    /**
     * A generic body needs its own RequestTransformer, whose bytes are written as returned. If it
     * returns null for a non-null body, OutputStream.write rejects the null array, and send
     * rethrows that as a RuntimeException.
     */
    public <K> String post(String url, K body, RequestTransformer<K> requestTransformer) {
        return httpRequest("POST", url, null, null, body, requestTransformer,DEFAULT_RESPONSE_TRANSFORMER);
    }
    /**
     * The caller's response transformer may throw; HttpResponse.body rethrows any exception from
     * it as a RuntimeException carrying its message.
     */
    public <V> V post(String url, String body, ResponseTransformer<V> responseTransformer) {
        return httpRequest("POST", url, null, null, body, DEFAULT_REQUEST_TRANSFORMER, responseTransformer);
    }
    public <K,V> V post(String url, K body, RequestTransformer<K> requestTransformer, ResponseTransformer<V> responseTransformer) {
        return httpRequest("POST", url, null, null, body, requestTransformer, responseTransformer);
    }

    /**
     * With three String parameters the middle one is the content type and the last is the body;
     * swapping them sends the body text as the Content-Type header.
     */
    public String post(String url, String contentType, String body) {
        return httpRequest("POST", url, contentType, null, body, DEFAULT_REQUEST_TRANSFORMER,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <K> String post(String url, String contentType, K body, RequestTransformer<K> requestTransformer) {
        return httpRequest("POST", url, contentType, null, body, requestTransformer,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <V> V post(String url, String contentType, String body, ResponseTransformer<V> responseTransformer) {
        return httpRequest("POST", url, contentType, null, body, DEFAULT_REQUEST_TRANSFORMER, responseTransformer);
    }
    public <K,V> V post(String url, String contentType, K body, RequestTransformer<K> requestTransformer, ResponseTransformer<V> responseTransformer) {
        return httpRequest("POST", url, contentType, null, body, requestTransformer, responseTransformer);
    }

    /**
     * Query parameters go into the URL while the body is written separately, so one POST can carry
     * both.
     */
    public String post(String url, Map<String, String> queryParams, String body) {
        return httpRequest("POST", url, null, queryParams, body, DEFAULT_REQUEST_TRANSFORMER,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <K> String post(String url, Map<String, String> queryParams, K body, RequestTransformer<K> requestTransformer) {
        return httpRequest("POST", url, null, queryParams, body, requestTransformer,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <V> V post(String url, Map<String, String> queryParams, String body, ResponseTransformer<V> responseTransformer) {
        return httpRequest("POST", url, null, queryParams, body, DEFAULT_REQUEST_TRANSFORMER, responseTransformer);
    }
    public <K,V> V post(String url, Map<String, String> queryParams, K body, RequestTransformer<K> requestTransformer, ResponseTransformer<V> responseTransformer) {
        return httpRequest("POST", url, null, queryParams, body, requestTransformer, responseTransformer);
    }

    public String post(String url, String contentType, Map<String, String> queryParams, String body) {
        return httpRequest("POST", url, contentType, queryParams, body, DEFAULT_REQUEST_TRANSFORMER,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <K> String post(String url, String contentType, Map<String, String> queryParams, K body, RequestTransformer<K> requestTransformer) {
        return httpRequest("POST", url, contentType, queryParams, body, requestTransformer,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <V> V post(String url, String contentType, Map<String, String> queryParams, String body, ResponseTransformer<V> responseTransformer) {
        return httpRequest("POST", url, contentType, queryParams, body, DEFAULT_REQUEST_TRANSFORMER, responseTransformer);
    }
    public <K,V> V post(String url, String contentType, Map<String, String> queryParams, K body, RequestTransformer<K> requestTransformer, ResponseTransformer<V> responseTransformer) {
        return httpRequest("POST", url, contentType, queryParams, body, requestTransformer, responseTransformer);
    }


    /**
     * PUT overloads match the POST ones and differ only in the method name sent, so the body is
     * written whenever it is non-null.
     */
    public String put(String url, String body) {
        return httpRequest("PUT", url, null, null, body, DEFAULT_REQUEST_TRANSFORMER,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <K> String put(String url, K body, RequestTransformer<K> requestTransformer) {
        return httpRequest("PUT", url, null, null, body, requestTransformer,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <V> V put(String url, String body, ResponseTransformer<V> responseTransformer) {
        return httpRequest("PUT", url, null, null, body, DEFAULT_REQUEST_TRANSFORMER, responseTransformer);
    }
    public <K,V> V put(String url, K body, RequestTransformer<K> requestTransformer, ResponseTransformer<V> responseTransformer) {
        return httpRequest("PUT", url, null, null, body, requestTransformer, responseTransformer);
    }

    public String put(String url, String contentType, String body) {
        return httpRequest("PUT", url, contentType, null, body, DEFAULT_REQUEST_TRANSFORMER,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <K> String put(String url, String contentType, K body, RequestTransformer<K> requestTransformer) {
        return httpRequest("PUT", url, contentType, null, body, requestTransformer,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <V> V put(String url, String contentType, String body, ResponseTransformer<V> responseTransformer) {
        return httpRequest("PUT", url, contentType, null, body, DEFAULT_REQUEST_TRANSFORMER, responseTransformer);
    }
    public <K,V> V put(String url, String contentType, K body, RequestTransformer<K> requestTransformer, ResponseTransformer<V> responseTransformer) {
        return httpRequest("PUT", url, contentType, null, body, requestTransformer, responseTransformer);
    }

    public String put(String url, Map<String, String> queryParams, String body) {
        return httpRequest("PUT", url, null, queryParams, body, DEFAULT_REQUEST_TRANSFORMER,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <K> String put(String url, Map<String, String> queryParams, K body, RequestTransformer<K> requestTransformer) {
        return httpRequest("PUT", url, null, queryParams, body, requestTransformer,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <V> V put(String url, Map<String, String> queryParams, String body, ResponseTransformer<V> responseTransformer) {
        return httpRequest("PUT", url, null, queryParams, body, DEFAULT_REQUEST_TRANSFORMER, responseTransformer);
    }
    public <K,V> V put(String url, Map<String, String> queryParams, K body, RequestTransformer<K> requestTransformer, ResponseTransformer<V> responseTransformer) {
        return httpRequest("PUT", url, null, queryParams, body, requestTransformer, responseTransformer);
    }

    public String put(String url, String contentType, Map<String, String> queryParams, String body) {
        return httpRequest("PUT", url, contentType, queryParams, body, DEFAULT_REQUEST_TRANSFORMER,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <K> String put(String url, String contentType, Map<String, String> queryParams, K body, RequestTransformer<K> requestTransformer) {
        return httpRequest("PUT", url, contentType, queryParams, body, requestTransformer,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <V> V put(String url, String contentType, Map<String, String> queryParams, String body, ResponseTransformer<V> responseTransformer) {
        return httpRequest("PUT", url, contentType, queryParams, body, DEFAULT_REQUEST_TRANSFORMER, responseTransformer);
    }
    public <K,V> V put(String url, String contentType, Map<String, String> queryParams, K body, RequestTransformer<K> requestTransformer, ResponseTransformer<V> responseTransformer) {
        return httpRequest("PUT", url, contentType, queryParams, body, requestTransformer, responseTransformer);
    }

    /**
     * DELETE also writes a non-null body, since send skips output only for GET; a null body sends
     * a DELETE with no payload.
     */
    public String delete(String url, String body) {
        return httpRequest("DELETE", url, null, null, body, DEFAULT_REQUEST_TRANSFORMER,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <K> String delete(String url, K body, RequestTransformer<K> requestTransformer) {
        return httpRequest("DELETE", url, null, null, body, requestTransformer,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <V> V delete(String url, String body, ResponseTransformer<V> responseTransformer) {
        return httpRequest("DELETE", url, null, null, body, DEFAULT_REQUEST_TRANSFORMER, responseTransformer);
    }
    public <K,V> V delete(String url, K body, RequestTransformer<K> requestTransformer, ResponseTransformer<V> responseTransformer) {
        return httpRequest("DELETE", url, null, null, body, requestTransformer, responseTransformer);
    }

    public String delete(String url, String contentType, String body) {
        return httpRequest("DELETE", url, contentType, null, body, DEFAULT_REQUEST_TRANSFORMER,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <K> String delete(String url, String contentType, K body, RequestTransformer<K> requestTransformer) {
        return httpRequest("DELETE", url, contentType, null, body, requestTransformer,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <V> V delete(String url, String contentType, String body, ResponseTransformer<V> responseTransformer) {
        return httpRequest("DELETE", url, contentType, null, body, DEFAULT_REQUEST_TRANSFORMER, responseTransformer);
    }
    public <K,V> V delete(String url, String contentType, K body, RequestTransformer<K> requestTransformer, ResponseTransformer<V> responseTransformer) {
        return httpRequest("DELETE", url, contentType, null, body, requestTransformer, responseTransformer);
    }

    public String delete(String url, Map<String, String> queryParams, String body) {
        return httpRequest("DELETE", url, null, queryParams, body, DEFAULT_REQUEST_TRANSFORMER,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <K> String delete(String url, Map<String, String> queryParams, K body, RequestTransformer<K> requestTransformer) {
        return httpRequest("DELETE", url, null, queryParams, body, requestTransformer,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <V> V delete(String url, Map<String, String> queryParams, String body, ResponseTransformer<V> responseTransformer) {
        return httpRequest("DELETE", url, null, queryParams, body, DEFAULT_REQUEST_TRANSFORMER, responseTransformer);
    }
    public <K,V> V delete(String url, Map<String, String> queryParams, K body, RequestTransformer<K> requestTransformer, ResponseTransformer<V> responseTransformer) {
        return httpRequest("DELETE", url, null, queryParams, body, requestTransformer, responseTransformer);
    }

    public String delete(String url, String contentType, Map<String, String> queryParams, String body) {
        return httpRequest("DELETE", url, contentType, queryParams, body, DEFAULT_REQUEST_TRANSFORMER,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <K> String delete(String url, String contentType, Map<String, String> queryParams, K body, RequestTransformer<K> requestTransformer) {
        return httpRequest("DELETE", url, contentType, queryParams, body, requestTransformer,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <V> V delete(String url, String contentType, Map<String, String> queryParams, String body, ResponseTransformer<V> responseTransformer) {
        return httpRequest("DELETE", url, contentType, queryParams, body, DEFAULT_REQUEST_TRANSFORMER, responseTransformer);
    }
    public <K,V> V delete(String url, String contentType, Map<String, String> queryParams, K body, RequestTransformer<K> requestTransformer, ResponseTransformer<V> responseTransformer) {
        return httpRequest("DELETE", url, contentType, queryParams, body, requestTransformer, responseTransformer);
    }

    /**
     * HEAD takes a body too and uses the same write path when it is non-null. A HEAD reply carries
     * no body, so the default response transformer normally returns an empty string.
     */
    public String head(String url, String body) {
        return httpRequest("HEAD", url, null, null, body, DEFAULT_REQUEST_TRANSFORMER,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <K> String head(String url, K body, RequestTransformer<K> requestTransformer) {
        return httpRequest("HEAD", url, null, null, body, requestTransformer,DEFAULT_RESPONSE_TRANSFORMER);
    }
    public <V> V head(String url, String body, ResponseTransformer<V> responseTransformer) {
        return httpRequest("HEAD", url, null, null, body, DEFAULT_REQUEST_TRANSFORMER, responseTransformer);
    }
    public <K,V> V head(String url, K body, RequestTransformer<K> requestTransformer, ResponseTransformer<V> responseTransformer) {
        return httpRequest("HEAD", url, null, null, body, requestTransformer, responseTransformer);
    }
}
