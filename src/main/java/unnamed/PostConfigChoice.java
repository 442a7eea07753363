/*
 * Post-configuration choices with display labels, parsed back from those labels.
 */
package unnamed;

public enum PostConfigChoice {
    POST_CONFIGURATION, YES, NO;

    public String getLabel() {
        String retLabel = null;

        switch (this) {
            case POST_CONFIGURATION:
                retLabel = "PostConfiguration";
                break;
            case YES:
                retLabel = "Yes";
                break;
            case NO:
                retLabel = "No";
                break;
            // A fallback only; each of the three constants has its own case.
            default:
                retLabel = "No";
                break;
        }

        return retLabel;
    }

    /**
     * Exact, case-sensitive match on the labels; null or an unknown label yields NO.
     */
    public static PostConfigChoice fromLabel(String label) {
        if (label == null) {
            return NO;
        }
        if (POST_CONFIGURATION.getLabel().equals(label)) {
            return POST_CONFIGURATION;
        } else if (YES.getLabel().equals(label)) {
            return YES;
        } else if (NO.getLabel().equals(label)) {
            return NO;
        } else {
            return NO;
        }
    }
}
