/*
 * Holds one account's server URL, user name, account name and email address as public fields.
 * Equality and hashing use only the user name and account name, so entries that differ just in
 * server URL or email count as the same entry.
 */
package unnamed;

public class AccountEntry2 {

    public String serverUrl;
    public String userName;
    public String accountName;
    public String emailAddress;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the usual multiply-by-31 combination, and a null field adds 0; with both names null
        // the result is 31 * 31 = 961.
        result = prime * result + ((userName == null) ? 0 : userName.hashCode());
        result = prime * result + ((accountName == null) ? 0 : accountName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so a subclass instance never equals an AccountEntry2.
        if (getClass() != obj.getClass()) {
            return false;
        }
        AccountEntry2 other = (AccountEntry2) obj;
        if (userName == null) {
            if (other.userName != null) {
                return false;
            }
        } else if (!userName.equals(other.userName)) {
            return false;
        }
        if (accountName == null) {
            if (other.accountName != null) {
                return false;
            }
        } else if (!accountName.equals(other.accountName)) {
            return false;
        }
        return true;
    }
}
