/*
 * Declares four constants naming results of applying a configuration: apply, already exists,
 * replace, invalid.
 */
package unnamed;

public enum ConfigResult {
    APPLY,
    ALREADY_EXIST,
    REPLACE,
    INVALID;
}
