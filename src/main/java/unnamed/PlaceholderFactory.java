/*
 * createPlaceholder throws a RuntimeException for any arguments and never returns a
 * ConnectionCheck.
 */
package unnamed;

public class PlaceholderFactory {

    public ConnectionCheck createPlaceholder(String user, String password, String force) {
        throw new RuntimeException("Not implemented");
    }
}
