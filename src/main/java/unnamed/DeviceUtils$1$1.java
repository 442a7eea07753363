/*
 * Countdown timer that calls show() on the same toast at every tick and again at finish, so a
 * short toast stays visible for the whole countdown.
 */
package unnamed;

import android.os.CountDownTimer;
import android.widget.Toast;

class DeviceUtils$1$1 extends CountDownTimer {

	final DeviceUtils$1 owner;
	final Toast toast;

	DeviceUtils$1$1(DeviceUtils$1 owner, long millisInFuture, long countDownInterval, Toast toast) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
		this.toast = toast;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		toast.show();
	}

	@Override
	public void onFinish() {
		toast.show();
	}
}
