package unnamed;

/**
 * Store of the geo zones (locations) that the location policies refer to, keyed by zone id.
 */
public interface ProfileStore extends LocationDao {
}
