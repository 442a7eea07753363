/*
 * A two-constant device maker enum; GenericEmailClient stores the value passed to its constructor.
 */
package unnamed;

public enum Manufacturer
{
    SAMSUNG, LG;

    private Manufacturer() { }
}
