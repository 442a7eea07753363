/*
 * Holds two public lists of names, one allowed and one blocked.
 */
package unnamed;

import java.util.List;

public class StringListPair {

    public List<String> allowedNames;
    public List<String> blockedNames;
}
