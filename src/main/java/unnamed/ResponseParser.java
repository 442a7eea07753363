/*
 * Callback that fills an object from an HTTP response.
 */
package unnamed;

import org.apache.http.HttpResponse;

public interface ResponseParser {
    void parseResponse(HttpResponse response);
}
