/*
 * Contract for a command that serializes itself to XML and parses the XML reply into a response
 * object.
 */
package unnamed;

public interface MdmCommand
{
	String toXml();
	F5Response parseResponse( String xml );
}
