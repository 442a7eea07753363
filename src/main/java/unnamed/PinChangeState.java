/*
 * Holds a forgot-password flag and an authentication Ticket across instance-state saves: saveState
 * writes both under fixed keys, and restoreState reads them into a new object.
 */
package unnamed;

import android.os.Bundle;

import com.zalrenex.maas360.android.webservices.async.Ticket;

public class PinChangeState {

	public boolean forgotPasswordRequest = false;

	public Ticket ticket = null;

	public void saveState(final Bundle state) {
		state.putBoolean("AbstractPinChangeState.ForgotPasswordRequest",
				this.forgotPasswordRequest);
		state.putParcelable("AbstractPinChangeState.Ticket",
				this.ticket);
	}

	public static PinChangeState restoreState(final Bundle state) {
		PinChangeState restoredState = new PinChangeState();
		// A null bundle yields false and null; the keys read below must match those written in
		// saveState.
		restoredState.forgotPasswordRequest = false;
		restoredState.ticket = null;
		if (state != null) {
			restoredState.forgotPasswordRequest = state.getBoolean(
					"AbstractPinChangeState.ForgotPasswordRequest", false);
			restoredState.ticket = state
					.getParcelable("AbstractPinChangeState.Ticket");
		}
		return restoredState;
	}

}
