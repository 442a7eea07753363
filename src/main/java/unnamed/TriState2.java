/*
 * Three states for a setting: explicitly true, explicitly false, or not set.
 */
package unnamed;

public enum TriState2{
	TRUE,FALSE,NOT_SET;
}
