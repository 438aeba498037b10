package lorlatec.simplehttpclient;

/**
 * Request transformer interface.
 * Implementers should provide method which materialize one abstract objects type
 * to other concrete byte[] ready to send to host.
 *
 * @param <T> Type of an object to transform
 */
public interface RequestTransformer<T> {
    /**
     * Also receives the request, so it may add headers or cookies before sending.
     */
    byte[] transform(HttpRequest request, T object) throws Exception;
}
