package android.app.enterprise;

/**
 * Stand-in part: the licence check of the vendor enterprise SDK stand-in. No licence is ever
 * activated on this device (the licence manager always refuses), so every licensed call is refused.
 */
final class Licence {
    private Licence() {
    }

    static SecurityException refused(String api) {
        return new SecurityException(api + ": the enterprise licence is not activated");
    }
}
