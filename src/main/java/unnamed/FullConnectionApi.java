/*
 * Joins ConnectionApi and ConnectionListener into a single type without adding members.
 */
package unnamed;

public interface FullConnectionApi extends ConnectionApi, ConnectionListener { }
