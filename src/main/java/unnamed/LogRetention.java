/*
 * Log retention periods with display labels, parsed from a day count.
 */
package unnamed;

public enum LogRetention {
    TWO_WEEK, ONE_MONTH, THREE_MONTH, SIX_MONTH, ONE_YEAR;

    public String getLabel() {
        String retLabel = null;
        switch (this) {
            case TWO_WEEK:
                retLabel = "2 weeks";
                break;
            case ONE_MONTH:
                retLabel = "1 month";
                break;
            case THREE_MONTH:
                retLabel = "3 months";
                break;
            case SIX_MONTH:
                retLabel = "6 months";
                break;
            // Any constant without its own case takes DEFAULT_LOG_RETENTION's label; that
            // constant, SIX_MONTH, has a case above, so the call cannot recurse again.
            default:
                retLabel = CredentialSettings.DEFAULT_LOG_RETENTION.getLabel();
                break;
        }
        return retLabel;
    }

    /** The label sent to the secure email app: getLabel. */
    public String getValue() {
        return getLabel();
    }

    public static LogRetention fromDays(String retention) {
        LogRetention ret = null;

        // Null input gives the default, SIX_MONTH.
        if (retention == null) {
            ret = CredentialSettings.DEFAULT_LOG_RETENTION;
        } else {
            // Non-numeric text throws NumberFormatException here, uncaught; numbers other than 14,
            // 30, 90, 180 and 365 give the default.
            int days = Integer.parseInt(retention);
            if (14 == days) {
                return TWO_WEEK;
            } else if (30 == days) {
                return ONE_MONTH;
            } else if (90 == days) {
                return THREE_MONTH;
            } else if (180 == days) {
                return SIX_MONTH;
            } else if (365 == days) {
                return ONE_YEAR;
            } else {
                return CredentialSettings.DEFAULT_LOG_RETENTION;
            }
        }
        return ret;
    }
}
