package unnamed;

/**
 * The restriction store that StoreProvider hands out. Nothing reads it through this type yet, so it
 * declares no members.
 */
public interface RestrictionStore {
}
