/*
 * Holds a label, an enabled flag, text and a list of strings for its owning RestrictedAppPolicy;
 * the list starts as an empty ArrayList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ProfileEntry {
    final RestrictedAppPolicy owner;
    public String label;
    public boolean enabled;
    public String text;
    public List<String> entries;

    public ProfileEntry(RestrictedAppPolicy owner) {
        this.entries = new ArrayList<>();
        this.owner = owner;
    }
}
