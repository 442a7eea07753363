/*
 * Read-only string lookup by key, with start and stop hooks.
 */
package unnamed;

public interface StringStore extends Lifecycle {
    String getValue(String key);
}
