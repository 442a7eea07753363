// Stand-in for Play services' account accessor, under the name the agent's code gives it: hands a
// client the account it acts for.
package unnamed;

import android.accounts.Account;

public interface AccountAccessor {
    Account getAccount();
}
