/*
 * Abstract base for JSON-serializable types; it adds nothing to JsonSerializable, so every
 * concrete subclass must still implement toJson.
 */
package unnamed;

public abstract class AbstractJsonSerializable
	implements JsonSerializable
{	
}
