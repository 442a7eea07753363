/*
 * A plain string key and value pair, used in filter and settings lists.
 */
package unnamed;

public class NameValuePair3 {

    public String key;
    public String value;
}
