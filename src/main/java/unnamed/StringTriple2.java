/*
 * Holds three public, mutable strings with no behavior or validation.
 */
package unnamed;

public class StringTriple2{
    public String first;
    public String second;
    public String third;
}
