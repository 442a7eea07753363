package com.zalrenex.maas360.android.control.ui;

import android.view.View;

import unnamed.StringResources4;

/**
 * Shows a dialog telling the user that the Avenger app is not valid.
 */

public class DPCInvalidAvengerAppActivity extends DialogActivity {

    @Override
    protected void onResume() {
        super.onResume();
        showMessageDialog(StringResources4.dpc_invalid_avenger_app_title);

    }
    /**
     * Shows the invalid app message with only the continue button.
     * 
     * @param title
     */
    @Override
    protected void showMessageDialog(int title) {

        super.showMessageDialog(title);
        messageView.setText(StringResources4.dpc_invalid_avenger_app);
        backButton.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        messageAtEndView.setVisibility(View.GONE);
    }

    @Override
    protected void onBackButtonClicked() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        finish();
    }

    @Override
    protected void onContinueButtonClicked() {

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        finish();
    }

}
