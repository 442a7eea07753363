package unnamed;

import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;

final class DeviceUtils$1 implements Runnable {

	final String message;

	DeviceUtils$1(String message) {
		this.message = message;
	}

	@Override
	public void run() {
		// LENGTH_SHORT here. The longer display comes only from the countdown timer started below.
		Toast toast = Toast.makeText(ControlApplication.getInstance(), message, Toast.LENGTH_SHORT);
		toast.show();
		// Re-show the toast every second for ten seconds to keep it visible longer
		new DeviceUtils$1$1(this, 10000L, 1000L, toast).start();
	}
}
