package unnamed;

import java.util.Vector;

/**
 * The elements a sequence or set is built from, in the order they were added.
 */
public class Asn1EncodableVector {
    private final Vector<ProfileProvider> elements = new Vector<>();

    public void add(ProfileProvider element) {
        elements.addElement(element);
    }

    public ProfileProvider get(int index) {
        return elements.elementAt(index);
    }

    public int size() {
        return elements.size();
    }
}
