package unnamed;

/**
 * Declares no members; it only tags a PolicyBase type.
 */
public interface ConfigurableSettings extends PolicyBase {

}
