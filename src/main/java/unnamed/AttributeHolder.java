package unnamed;

import java.util.Hashtable;

/**
 * Base of the XML document builders: holds the element name to text pairs that a subclass writes
 * under its root element. Adding a name again replaces its value; a null value is stored as "".
 */
public class AttributeHolder {

    protected Hashtable<String, String> attributes = new Hashtable<String, String>();

    public void put(String name, String value) {
        attributes.put(name, value == null ? "" : value);
    }

    public void setAttribute(String name, String value) {
        put(name, value);
    }

    public void addElement(String name, String value) {
        put(name, value);
    }
}
