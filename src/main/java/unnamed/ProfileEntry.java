package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ProfileEntry {
    final AppRestrictions owner;
    public String label;
    public boolean enabled;
    public String text;
    public List<String> entries;

    public ProfileEntry(AppRestrictions owner) {
        // Entries start as an empty list, not null.
        this.entries = new ArrayList<>();
        this.owner = owner;
    }
}
