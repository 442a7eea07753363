package unnamed;

/**
 * Fills this object from an HTTP response and returns nothing.
 */
public interface ResponseParser {
    void parseResponse(HttpResponse response);
}
