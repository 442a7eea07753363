/*
 * A three-valued state with the constants TRUE, FALSE and USER.
 */
package unnamed;

public enum PolicyState {

    TRUE, FALSE, USER
}
