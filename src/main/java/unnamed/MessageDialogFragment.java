/*
 * Shows a dialog whose text is the fragment's "message" argument, with one positive button handled
 * by an OkClickListener that holds this fragment.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class MessageDialogFragment extends DialogFragment {

	String message;

	public MessageDialogFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle args) {
		super.onCreate(args);
		// Arguments must be set before the fragment is created, or getArguments() returns null and
		// this throws.
		message = getArguments().getString("message");
		this.setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setPositiveButton(StringResources4.ok, new OkClickListener(this));
		return builder.create();
	}

}
