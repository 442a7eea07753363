/*
 * A final class with no members, typed by the ServiceAdapter it keys.
 */
package unnamed;

public final class ServiceKey<C extends ServiceAdapter> {

}
