/*
 * Certificate entry type with no fields or behavior of its own.
 */
package unnamed;

public class ResourceEntry extends PinnedCertificate {

    public ResourceEntry(String type, String name, String content) {
        super(type, name, content);
    }
}
