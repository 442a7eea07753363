/*
 * User authentication directory types; GatewayInfo stores their ordinals, so keep this order.
 */
package unnamed;

public enum UserAuthType {
    AD, LDAP
}
