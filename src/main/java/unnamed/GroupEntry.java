package unnamed;

import java.util.List;

/**
 * Titled group of string items with a footer, tied to its owner.
 */
public class GroupEntry {
    final AppRestrictions owner;
    public String title;
    public String footer;
    public List<String> items;

    public GroupEntry(AppRestrictions owner) {
        this.owner = owner;
    }
}
