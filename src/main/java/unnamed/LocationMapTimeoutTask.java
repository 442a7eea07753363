package unnamed;

import android.widget.Toast;

import com.zalrenex.maas360.android.control.ui.LocationMapActivity;

import java.util.TimerTask;

/**
 * Runs on the timer thread when no fix came in time: on the UI thread it stops the pending
 * requests and says that no location could be fetched.
 */
public class LocationMapTimeoutTask extends TimerTask {

    final LocationMapActivity activity;

    public LocationMapTimeoutTask(LocationMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.removeListeners();
                activity.txtCheckedInLocation.setText(StringRes.unable_to_fetch_location);
                Toast.makeText(activity.getApplicationContext(), StringRes.unable_to_fetch_location,
                        Toast.LENGTH_LONG).show();
            }
        });
    }
}
