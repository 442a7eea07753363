/*
 * A final class with no members, typed by the ApiClient it keys.
 */
package unnamed;

public final class ApiClientKey<C extends ApiClient> {
}
