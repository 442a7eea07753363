package unnamed;

/**
 * Holder for the code's hidden strings. The numbers are kept as they are: decode does not turn
 * them into text, it only joins them into a stable token (usable as a key or an element name).
 * The other members hand on to the string helpers they duplicate.
 */
public final class CharCodeDecoder {

    private CharCodeDecoder() {
    }

    public static String decode(Integer... codes) {
        StringBuilder token = new StringBuilder();
        if (codes != null) {
            for (Integer code : codes) {
                token.append('_').append(code);
            }
        }
        return token.toString();
    }

    /**
     * The host of a server URL, lower-cased, or null when the URL has none (see
     * StringDecoder.getHost): the pinned certificates are kept by host.
     */
    public static String decode(String url) {
        return StringDecoder.getHost(url);
    }

    public static String UTF8(Integer[] codes) {
        return decode(codes);
    }

    public static boolean areEqual(String str1, String str2) {
        return StringDecoder.equalsIgnoreCase(str1, str2);
    }

    public static String extractHost(String url) {
        return StringDecoder.getHost(url);
    }
}
