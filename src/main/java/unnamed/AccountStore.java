package unnamed;

/**
 * The account store that StoreProvider hands out. Nothing reads it through this type yet, so it
 * declares no members.
 */
public interface AccountStore {
}
