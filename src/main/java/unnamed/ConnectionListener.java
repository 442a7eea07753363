/*
 * Adds no members to ApiOptionsBase; it exists only as a distinct type.
 */
package unnamed;

public interface ConnectionListener extends ApiOptionsBase { }
