/*
 * Runnable that makes and shows one short toast of its message from the application context, with
 * no repetition.
 */
package unnamed;

import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;

final class DeviceUtils$2 implements Runnable {

	final String message;

	DeviceUtils$2(String message) {
		this.message = message;
	}

	@Override
	public void run() {
		Toast toast = Toast.makeText(ControlApplication.getInstance(), message, Toast.LENGTH_SHORT);
		toast.show();
	}
}
