/*
 * Converts pixels to sp by dividing by scaledDensity: 30 px at 1.5 gives 20.
 */
package unnamed;

import android.content.Context;

public class DisplayUtils {

    public static float pixelsToSp(Context context, float px) {

        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
