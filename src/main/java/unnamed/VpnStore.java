package unnamed;

/**
 * The vpn store that StoreProvider hands out. Nothing reads it through this type yet, so it
 * declares no members.
 */
public interface VpnStore {
}
