/*
 * Turns an integer filter code into a SQL WHERE fragment with ? placeholders and the matching
 * argument array, returned together as a Pair for a query call. Codes 0 to 2 match an app source
 * code, 3 to 5 match a flag column equal to "1", 6 to 9 match install status ordinals, and 10 to
 * 12 match time windows measured back from the current clock.
 */
package unnamed;

import android.util.Pair;

public class AppQueries {
    public static Pair<String, String[]> buildFilter(int filterType) {
        String selection = "";
        String[] selectionArgs = null;
        // A code outside 0 to 12 matches no case and returns an empty selection with null
        // arguments, which gives the caller no condition at all.
        switch (filterType){
            case 0:
                selection = "appType = ? ";
                selectionArgs = new String[]{AppSource.CORPORATE.toCode()};
                break;

            case 1:
                selection = "appType = ? ";
                selectionArgs = new String[]{AppSource.PLAY.toCode()};
                break;

            case 2:
                selection = "appType = ? ";
                selectionArgs = new String[]{AppSource.WEBAPP.toCode()};
                break;

            case 3:
                selection = "isWorkplaceApp = ? ";
                selectionArgs = new String[]{"1"};
                break;

            case 4:
                selection = "isFeatured = ? ";
                selectionArgs = new String[]{"1"};
                break;

            case 5:
                selection = "isFeaturedBundle = ? ";
                selectionArgs = new String[]{"1"};
                break;

            // Status codes are stored as InstallState ordinals. Reordering that enum changes which
            // rows these filters match.
            case 6:
                selection = "appStatus = ? ";
                selectionArgs = new String[]{String.valueOf(InstallState.FREE_NOT_INSTALLED.ordinal())};
                break;

            case 7:
                selection = "appStatus = ? ";
                selectionArgs = new String[]{String.valueOf(InstallState.PAID_NOT_INSTALLED.ordinal())};
                break;

            case 8:
                selection = "appStatus = ? ";
                selectionArgs = new String[]{String.valueOf(InstallState.UPDATE_PENDING.ordinal())};
                break;

            case 9:
                selection = "appStatus = ?  OR appStatus = ?  OR appStatus = ? ";
                selectionArgs = new String[]{String.valueOf(InstallState.UPDATE_PENDING.ordinal()),
                        String.valueOf(InstallState.FREE_NOT_INSTALLED.ordinal()),
                        String.valueOf(InstallState.PAID_NOT_INSTALLED.ordinal())};
                break;

            case 10:
                // The window is 3 × 86,400,000 = 259,200,000 ms, and the cutoff is read from the
                // clock when buildFilter runs, so a Pair kept for later still holds the cutoff
                // from that moment.
                long millis_in_three_days = 3 * 86400000L;
                long last_three_days = System.currentTimeMillis() - millis_in_three_days;
                // Matches installed apps whose last install time falls inside the window and
                // differs from their first install time.
                selection = "appLastInstallTime > ? AND appFirstInstallTime != appLastInstallTime AND appStatus = ? ";
                selectionArgs = new String[]{String.valueOf(last_three_days),
                        String.valueOf(InstallState.INSTALLED.ordinal())};
                break;

            case 11:
                long millis_in_three_days1 = 3 * 86400000L;
                long last_three_days1 = System.currentTimeMillis() - millis_in_three_days1;
                // Among installed rows with both times set, this is the exact complement of code
                // 10: either the last install is at or before the cutoff, or it is inside the
                // window and equal to the first install. The cutoff is passed twice because it
                // fills two placeholders.
                selection = " ( appLastInstallTime <= ? OR (appLastInstallTime > ? AND appFirstInstallTime = appLastInstallTime )) AND appStatus = ? ";
                selectionArgs = new String[]{String.valueOf(last_three_days1),
                        String.valueOf(last_three_days1),
                        String.valueOf(InstallState.INSTALLED.ordinal())};
                break;

            case 12:
                // 14 × 86,400,000 = 1,209,600,000 ms; rows whose publishTime is later than that
                // cutoff match.
                long last_fourteen_days = System.currentTimeMillis() - 14 * 86400000L;
                selection = " ( publishTime > ? )";
                selectionArgs = new String[]{String.valueOf(last_fourteen_days)};
                break;
        }
        return new Pair<>(selection, selectionArgs);
    }
}
