package com.sec.enterprise.knox;

/**
 * Stand-in part: the licence check of the vendor Knox SDK stand-in. No Knox licence is ever
 * activated on this device (the licence manager always refuses), so every licensed call is refused.
 */
final class Licence {
    private Licence() {
    }

    static SecurityException refused(String api) {
        return new SecurityException(api + ": the Knox licence is not activated");
    }
}
