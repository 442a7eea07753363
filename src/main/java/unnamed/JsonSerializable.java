/*
 * Contract for objects that render themselves as a JSON string through toJson.
 */
package unnamed;

public interface JsonSerializable
{
	String toJson();
}
