package unnamed;

/**
 * Declares no members; it only tags a PolicyBase type.
 */
public interface ReadOnlySettings extends PolicyBase {

}
