/*
 * Gateway connection modes; GatewayInfo persists ordinals, so keep this order.
 */
package unnamed;

public enum GatewayMode {
    RELAY, DIRECT
}
