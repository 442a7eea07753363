/*
 * Handles an Intent given the application; getAction names the intent action it serves.
 */
package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

public interface AppLaunchHandler {

    void onReceive(ControlApplication application, Intent intent);

    String getAction();
}
