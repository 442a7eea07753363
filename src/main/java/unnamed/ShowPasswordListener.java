/*
 * Passes the show-password checkbox state to DeviceUtils.setPasswordVisibility for the credentials
 * dialog's password field, which initViews must have set.
 */
package unnamed;

import android.widget.CompoundButton;

class ShowPasswordListener implements CompoundButton.OnCheckedChangeListener {
    final CredentialsDialog dialog;

    ShowPasswordListener(CredentialsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
        DeviceUtils.setPasswordVisibility(dialog.passwordField, checked);
    }
}
