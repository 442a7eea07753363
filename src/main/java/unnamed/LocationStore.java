package unnamed;

/**
 * The location records that StoreProvider hands out: the same calls as the location upload queue
 * (ItemStore). Nothing reads it through this type yet.
 */
public interface LocationStore extends ItemStore {
}
