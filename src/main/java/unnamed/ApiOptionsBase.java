package unnamed;

/**
 * Marker for the option sets an API connection accepts; it has no members.
 */
public interface ApiOptionsBase {
}
