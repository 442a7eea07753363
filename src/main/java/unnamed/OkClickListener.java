/*
 * Handles OK in MessageDialogFragment's alert: starts SamsungELMActivationActivity from the
 * fragment's activity, then dismisses the alert.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalrenex.maas360.android.control.ui.SamsungELMActivationActivity;

class OkClickListener implements DialogInterface.OnClickListener {
    final MessageDialogFragment fragment;

    OkClickListener(MessageDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SamsungELMActivationActivity.start(fragment.getActivity());
        dialog.dismiss();
    }
}
