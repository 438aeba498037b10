package lorlatec.simplehttpclient;

/**
 * Response transformer interface.
 * Implementers should provide method which transforms byte[] received from host to some another type.
 *
 * @param <T> Type of an object which fullfill transform method
 */
@FunctionalInterface
public interface ResponseTransformer<T> {
    /**
     * The body is never null; an empty response arrives as an empty array.
     */
    T transform(HttpResponse response, byte[] body) throws Exception;
}
