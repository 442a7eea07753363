package unnamed;

/**
 * The security store that StoreProvider hands out. Nothing reads it through this type yet, so it
 * declares no members.
 */
public interface SecurityStore {
}
