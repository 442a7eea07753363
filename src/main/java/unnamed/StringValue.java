package unnamed;

/**
 * Holds a single string; the public field is null until something assigns it.
 */
public class StringValue extends Asn1Value
{
	public String value;
}
