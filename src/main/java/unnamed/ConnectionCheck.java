/*
 * Interface with one boolean query, isAvailable, returned by PlaceholderFactory.
 */
package unnamed;

public interface ConnectionCheck {

    public boolean isAvailable();
}
