package unnamed;

import android.util.Pair;

public class AppQueries {
    /**
     * Returns a WHERE fragment and its bound arguments, ready for a parameterised query. An
     * unknown filterType gives an empty selection and null arguments, which matches every row.
     */
    public static Pair<String, String[]> buildFilter(int filterType) {
        String selection = "";
        String[] selectionArgs = null;
        switch (filterType){
            case 0:
                selection = "appType = ? ";
                selectionArgs = new String[]{AppType.CORPORATE.getValue()};
                break;

            case 1:
                selection = "appType = ? ";
                selectionArgs = new String[]{AppType.PLAY.getValue()};
                break;

            case 2:
                selection = "appType = ? ";
                selectionArgs = new String[]{AppType.WEBAPP.getValue()};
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

            // Status codes are stored as AppStatus ordinals. Reordering that enum changes which
            // rows these filters match.
            case 6:
                selection = "appStatus = ? ";
                selectionArgs = new String[]{String.valueOf(AppStatus.FREE_NOT_INSTALLED.ordinal())};
                break;

            case 7:
                selection = "appStatus = ? ";
                selectionArgs = new String[]{String.valueOf(AppStatus.PAID_NOT_INSTALLED.ordinal())};
                break;

            case 8:
                selection = "appStatus = ? ";
                selectionArgs = new String[]{String.valueOf(AppStatus.UPDATE_PENDING.ordinal())};
                break;

            case 9:
                selection = "appStatus = ?  OR appStatus = ?  OR appStatus = ? ";
                selectionArgs = new String[]{String.valueOf(AppStatus.UPDATE_PENDING.ordinal()),
                        String.valueOf(AppStatus.FREE_NOT_INSTALLED.ordinal()),
                        String.valueOf(AppStatus.PAID_NOT_INSTALLED.ordinal())};
                break;

            // 86400000 ms is one day, so the cut-off is now minus 259200000 ms. This matches
            // installed apps last installed within three days whose first and last install times
            // differ.
            case 10:
                long millis_in_three_days = 3 * 86400000L;
                long last_three_days = System.currentTimeMillis() - millis_in_three_days;
                selection = "appLastInstallTime > ? AND appFirstInstallTime != appLastInstallTime AND appStatus = ? ";
                selectionArgs = new String[]{String.valueOf(last_three_days),
                        String.valueOf(AppStatus.INSTALLED.ordinal())};
                break;

            // This is the complement of case 10 among installed apps. It takes the last install
            // three or more days ago, or a recent one whose first install time equals the last
            // install time.
            case 11:
                long millis_in_three_days1 = 3 * 86400000L;
                long last_three_days1 = System.currentTimeMillis() - millis_in_three_days1;
                selection = " ( appLastInstallTime <= ? OR (appLastInstallTime > ? AND appFirstInstallTime = appLastInstallTime )) AND appStatus = ? ";
                selectionArgs = new String[]{String.valueOf(last_three_days1),
                        String.valueOf(last_three_days1),
                        String.valueOf(AppStatus.INSTALLED.ordinal())};
                break;

            case 12:
                // Apps published within the last 14 days, that is after now minus 1209600000 ms.
                long last_fourteen_days = System.currentTimeMillis() - 14 * 86400000L;
                selection = " ( publishTime > ? )";
                selectionArgs = new String[]{String.valueOf(last_fourteen_days)};
                break;
        }
        return new Pair<>(selection, selectionArgs);
    }
}
