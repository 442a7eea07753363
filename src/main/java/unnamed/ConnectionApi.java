/*
 * Marker interface that adds no members to ApiOptionsBase and serves only as a type.
 */
package unnamed;

public interface ConnectionApi extends ApiOptionsBase { }
