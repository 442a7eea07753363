package unnamed;

import java.util.List;

/**
 * The workplace apps lists of the persona policy: the allowed and blocked entries and the rules
 * that go with them.
 */
public interface PolicyAccessor extends LockStore {

    List<String> getAllowed();

    List<String> getBlocked();

    List<ResourceEntry> getRules();
}
