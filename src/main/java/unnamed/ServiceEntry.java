/*
 * Read-only view of a named service entry with an enabled flag.
 */
package unnamed;

public interface ServiceEntry {
    public String getName();

    public String getNs();

    public boolean isEnabled();
}
