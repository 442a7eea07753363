/*
 * Holds a title, footer and list of strings for its owning RestrictedAppPolicy.
 */
package unnamed;

import java.util.List;

public class GroupEntry {
    final RestrictedAppPolicy owner;
    public String title;
    public String footer;
    public List<String> items;

    public GroupEntry(RestrictedAppPolicy owner) {
        this.owner = owner;
    }
}
