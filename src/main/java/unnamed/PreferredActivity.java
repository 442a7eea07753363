/*
 * Groups an intent filter with an app id and activity name as public fields; toString prints all
 * three.
 */
package unnamed;

import android.content.IntentFilter;

public class PreferredActivity {

    public IntentFilter intentFilter;
    public String appId;
    public String activityName;

    @Override
    public String toString() {
        return "PreferredActivity [intentFilter=" + intentFilter + ", appId=" + appId
                + ", activityName=" + activityName + "]";
    }
}
