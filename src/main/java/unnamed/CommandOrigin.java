/*
 * A single-constant enum; ExportRestrictionManager stores the value it is given as its command
 * provider.
 */
package unnamed;

public enum CommandOrigin
{
    ZALRENEX;

    private CommandOrigin() { }
}
