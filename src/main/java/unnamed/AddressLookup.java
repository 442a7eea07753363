/*
 * Declares a lookup that returns the PostalAddress held for a string key.
 */
package unnamed;

public interface AddressLookup {

    PostalAddress find(String key);
}
