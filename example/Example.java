import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import lorlatec.simplehttpclient.ResponseTransformer;
import lorlatec.simplehttpclient.SimpleHttpClient;

/**
 * GETs the URL given on the command line with a query parameter, then POSTs a short text body to
 * it, and prints the status and body of each reply.
 * Run from the project root after the build: java -cp target/classes example/Example.java URL
 */
public class Example {

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("Usage: java -cp target/classes example/Example.java URL");
            System.exit(2);
        }
        SimpleHttpClient client = new SimpleHttpClient();
        ResponseTransformer<String> statusAndBody =
                (response, body) -> response.status() + "\n" + new String(body, StandardCharsets.UTF_8);

        Map<String, String> query = new LinkedHashMap<>();
        query.put("greeting", "hello");
        System.out.println("GET " + client.get(args[0], query, statusAndBody));
        System.out.println("POST " + client.post(args[0], "text/plain", "Hello from simplehttpclient", statusAndBody));
    }
}
