/*
 * Subclass of StringTriple2 adding a single public string value.
 */
package unnamed;

public class StringValue extends StringTriple2
{
	public String value;
}
