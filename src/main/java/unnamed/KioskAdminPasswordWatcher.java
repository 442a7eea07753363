/*
 * Hides the kiosk admin passcode screen's error text once the user types, reaching the error view,
 * passcode field and watcher through the activity's static accessors.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zalrenex.maas360.android.control.ui.KioskAdminPasswordActivity;

/**
 * Attached after a wrong or empty passcode: the first edit hides the error text and detaches the
 * watcher again.
 */
public class KioskAdminPasswordWatcher implements TextWatcher {

    final KioskAdminPasswordActivity activity;

    /**
     * The second argument is ignored.
     */
    public KioskAdminPasswordWatcher(KioskAdminPasswordActivity activity, Object unused) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Edits that leave the field empty keep the error visible and the watcher attached.
        if (s.length() > 0) {
            KioskAdminPasswordActivity.getErrorText(activity).setVisibility(View.GONE);
            KioskAdminPasswordActivity.getPasscodeField(activity)
                    .removeTextChangedListener(KioskAdminPasswordActivity.getPasscodeWatcher(activity));
        }
    }
}
