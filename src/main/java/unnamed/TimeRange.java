/*
 * Time ranges with display labels and a mapping from a day count given as text. fromDays
 * recognizes 0, 1, 3, 7, 14 and 30 and otherwise returns the caller's fallback.
 */
package unnamed;

public enum TimeRange {

    ONE_DAY,
    THREE_DAY,
    ONE_WEEK,
    TWO_WEEK,
    ONE_MONTH,
    ALL;

    public String getLabel(TimeRange fallback) {
        String label;
        switch (this) {
            case ONE_DAY:
                label = "1 day";
                break;

            case THREE_DAY:
                label = "3 days";
                break;

            case ONE_WEEK:
                label = "1 week";
                break;

            case TWO_WEEK:
                label = "2 weeks";
                break;

            case ONE_MONTH:
                label = "1 month";
                break;

            case ALL:
                label = "all";
                break;

            default:
                // Reached only if a constant lacks a case; the fallback's name, or null, is then
                // used, so fallback matters only here.
                label = (null != fallback) ? fallback.toString() : null;
                break;
        }

        return label;
    }

    /** The label sent to the secure email app: getLabel. */
    public String getValueFor(TimeRange fallback) {
        return getLabel(fallback);
    }

    public static TimeRange fromDays(String days, TimeRange elseReturn) {
        if (days != null) {
            // Non-numeric text throws NumberFormatException; null skips parsing and returns
            // elseReturn unchanged.
            int timeRangeDays = Integer.parseInt(days);

            // For example, "0" gives ALL, "14" gives TWO_WEEK, and "5" gives elseReturn.
            if (0 == timeRangeDays) {
                elseReturn = ALL;
            } else if (1 == timeRangeDays) {
                elseReturn = ONE_DAY;
            } else if (3 == timeRangeDays) {
                elseReturn = THREE_DAY;
            } else if (7 == timeRangeDays) {
                elseReturn = ONE_WEEK;
            } else if (14 == timeRangeDays) {
                elseReturn = TWO_WEEK;
            } else if (30 == timeRangeDays) {
                elseReturn = ONE_MONTH;
            }
        }

        return elseReturn;
    }
}
