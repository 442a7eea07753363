package unnamed;

public class StringArrayValue extends Asn1Value
{
	/**
	 * Nothing in this class keeps count equal to values.length.
	 */
	public String[] values;
	public int count;
}
