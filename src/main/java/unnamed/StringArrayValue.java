/*
 * Subclass of StringTriple2 adding a public string array and an int count.
 */
package unnamed;

public class StringArrayValue extends StringTriple2
{
	public String[] values;
	public int count;
}
