package unnamed;

import java.util.List;

/**
 * Holds ErrorLogEntry items; refresh and unload are its only lifecycle hooks.
 */
public interface ItemLoader {

	public void refresh();

	public void unload();

	public List<ErrorLogEntry> getItems();

    /** Deletes every stored entry: what unload does. */
    default void clear() {
        unload();
    }

    /** Drops the entries older than a week: what refresh does. */
    default void reset() {
        refresh();
    }
}
