package unnamed;

/**
 * The compliance store that StoreProvider hands out. Nothing reads it through this type yet, so it
 * declares no members.
 */
public interface ComplianceStore {
}
