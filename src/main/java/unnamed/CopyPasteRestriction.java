/*
 * Three copy/paste restriction levels, parsed from their exact constant names.
 */
package unnamed;

public enum CopyPasteRestriction {
    RESTRICT_NONE, RESTRICT_UNAUTHENTICATED, RESTRICT_ALL;

    public static CopyPasteRestriction parseRestriction(String restrictValue) {
        if ("RESTRICT_ALL".equals(restrictValue)) {
            return RESTRICT_ALL;
        } else if ("RESTRICT_UNAUTHENTICATED".equals(restrictValue)) {
            return RESTRICT_UNAUTHENTICATED;
        } else if ("RESTRICT_NONE".equals(restrictValue)) {
            return RESTRICT_NONE;
        } else {
            // Unknown, null or differently cased input falls back to the strictest level,
            // RESTRICT_ALL.
            return RESTRICT_ALL;
        }
    }
}
