package unnamed;

/**
 * Adds no members, so any LockableFlag implementation fits here.
 */
public interface MaasStore extends LockableFlag {

}
