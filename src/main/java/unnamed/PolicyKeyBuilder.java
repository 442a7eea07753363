/*
 * Static helpers that build colon- and semicolon-separated key strings from property/value pairs,
 * a port location and a network interface type, and put "*" in any slot whose optional part is
 * absent.
 */
package unnamed;

import android.text.TextUtils;

public class PolicyKeyBuilder {
    /**
     * Example: ("port", "80", loc, "", net) gives "port:80;<loc>;*;<net>", and suffix "x" gives
     * "port:80;<loc>;x;<net>". A null suffix also yields "*", while location and networkType must
     * be non-null.
     */
    public static String buildKeyWithOptionalSuffix(String property, String propertyValue, PortLocation location, String optionalSuffix, NetworkInterfaceType networkType) {
        return TextUtils.isEmpty(optionalSuffix) ? "" + property + ":" + propertyValue + ";" + location.getValue() + ";*;" + networkType.getValue() : property + ":" + propertyValue + ";" + location.getValue() + ";" + optionalSuffix + ";" + networkType.getValue();
    }

    /**
     * Same layout as the overload above, with a second property:value pair in place of the
     * location, for example "a:1;b:2;*;<net>".
     */
    public static String buildKeyWithOptionalSuffix(String property1, String propertyValue1, String property2, String propertyValue2, String optionalSuffix, NetworkInterfaceType networkType) {
        return TextUtils.isEmpty(optionalSuffix) ? "" + property1 + ":" + propertyValue1 + ";" + property2 + ":" + propertyValue2 + ";*;" + networkType.getValue() : property1 + ":" + propertyValue1 + ";" + property2 + ":" + propertyValue2 + ";" + optionalSuffix + ";" + networkType.getValue();
    }

    public static String joinPair(String property, String value) {
        return property + ":" + value;
    }

    public static String buildKey(String property1, String propertyValue1, PortLocation location, NetworkInterfaceType networkType) {
        // A null networkType ends the key with ";*" in place of a type value; location must still
        // be non-null.
        return networkType == null ? "" + property1 + ":" + propertyValue1 + ";" + location.getValue() + ";*" : property1 + ":" + propertyValue1 + ";" + location.getValue() + ";" + networkType.getValue();
    }
}
