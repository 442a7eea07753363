package unnamed;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Turns a stored policy name back into display text: the names arrive XML-escaped, so entities
 * such as "&amp;amp;" become the characters they stand for. Null stays null.
 */
public class TextDecoder {

    private TextDecoder() {
    }

    @SuppressWarnings("deprecation")
    public static String decode(String text) {
        return text == null ? null : StringEscapeUtils.unescapeXml(text);
    }
}
