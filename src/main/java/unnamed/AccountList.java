/*
 * Wraps a list of AccountEntry2 objects in one public field, with no logic.
 */
package unnamed;

import java.util.List;

public class AccountList {

    public List<AccountEntry2> accounts;
}
