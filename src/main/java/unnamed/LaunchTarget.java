/*
 * Enumerates four launch destinations, NONE among them.
 */
package unnamed;

public enum LaunchTarget {
    NEW_POLICY_ENFORCEMENT, OOC_UI, SETTINGS_UI, NONE
}
