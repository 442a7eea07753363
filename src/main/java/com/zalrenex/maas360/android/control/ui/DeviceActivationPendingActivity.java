/*
 * Shows a progress screen whose text, text colour and background follow the status service's
 * status code, refined by message codes posted to the application-wide UI handler. onResume
 * installs a DeviceActivationPendingHandler as that handler, and its processMessage routes each
 * code to updateStatus, launchForCode plus finish, canFinish, or finish. updateStatus records its
 * argument in lastKnownMessage. onSaveInstanceState saves that value and onCreate replays it, so a
 * recreated activity redraws the same state. The screen is left through canFinish, which picks
 * between finishAndLaunchHome and plain finish based on the kiosk manager.
 */
package com.zalrenex.maas360.android.control.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.ContainerItem;
import unnamed.ColorResources;
import unnamed.DeviceUtils;
import unnamed.DrawableResources2;
import unnamed.ControlBaseActivity;
import unnamed.EnrollmentHelper;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.StringResources4;
import unnamed.ViewIds3;

public class DeviceActivationPendingActivity extends ControlBaseActivity {

    /**
     * Simple class name used as the tag for every Logger3 call in this class.
     */
    static String logTag = DeviceUtils.getSimpleClassName(DeviceActivationPendingActivity.class);

    private LinearLayout parentLayout;
    private ImageView headerImageView;
    private TextView configureText;
    private Button continueButton;
    private ProgressBar progressBar;
    /**
     * Both colours are looked up again on every updateStatus call, before the text colour is
     * chosen.
     */
    private int blackColor;
    private int whiteColor;
    private ImageView maasLogoImageView;

    /**
     * Holds a direct reference to the activity so processMessage can call its private
     * updateStatus.
     */
    public class DeviceActivationPendingHandler extends UIHandler {

        final DeviceActivationPendingActivity activity;

        public DeviceActivationPendingHandler(final DeviceActivationPendingActivity activity) {
            super(DeviceActivationPendingHandler.class.getName());
            this.activity = activity;
        }

        @Override
        public void processMessage(final Message msg) {
            // Codes not listed below are ignored. For example, code 12 calls updateStatus(12);
            // since 12 is not 26, 27 or 28, only the status-service message is shown.
            final int code = msg.what;
            Logger3.info(logTag, "Received message: " + code);
            switch (code) {
                // Codes 11, 16 and 17 hand off to the inherited launchForCode with 8, 24 and 7
                // respectively, then close this screen.
                case 11:
                    activity.launchForCode(8);
                    activity.finish();
                    break;
                case 12:
                    activity.updateStatus(12);
                    break;
                case 13:
                    activity.updateStatus(13);
                    break;
                case 14:
                    // Same path as the continue button.
                    activity.canFinish();
                    break;
                case 16:
                    activity.launchForCode(24);
                    activity.finish();
                    break;
                case 17:
                    activity.launchForCode(7);
                    activity.finish();
                    break;
                case 26:
                    activity.updateStatus(26);
                    break;
                case 27:
                    activity.updateStatus(27);
                    break;
                case 28:
                    activity.updateStatus(28);
                    break;
                case 41:
                    // Code 41 closes the screen without launching anything.
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key is the one onCreate checks, so the last message code survives recreation.
        outState.putInt("deviceActivationPendingActivity.lastKnownMessage", lastKnownMessage);
    }

    /**
     * -1 means no message has been received yet; it matches none of 26, 27 or 28 in updateStatus.
     */
    private int lastKnownMessage = -1;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLayout(LayoutIds.device_registration_pending_layout);
        // INVISIBLE hides the header but keeps its space in the layout, unlike GONE.
        findViewById(ViewIds3.header_view).setVisibility(View.INVISIBLE);
        maasLogoImageView = (ImageView) findViewById(ViewIds3.enrollment_maas_logo_image_view);
        maasLogoImageView.setVisibility(View.VISIBLE);
        configureText = (TextView) findViewById(ViewIds3.txt_configure);
        parentLayout = (LinearLayout) findViewById(ViewIds3.parent_layout);
        headerImageView = (ImageView) findViewById(ViewIds3.container_layout_header_image);
        continueButton = (Button) findViewById(ViewIds3.continuebutton);
        progressBar = (ProgressBar) findViewById(ViewIds3.progressbar);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                canFinish();
            }
        });
        // Replaying a saved 27 makes updateStatus call canFinish, so a recreated activity closes
        // right away.
        if (savedInstanceState != null && savedInstanceState.containsKey("deviceActivationPendingActivity.lastKnownMessage")) {
            updateStatus(savedInstanceState.getInt("deviceActivationPendingActivity.lastKnownMessage"));
        } else {
            updateStatus(-1);
        }
        // The branded logo is applied only when the user is authenticated and the bitmap exists.
        // It runs after updateStatus, so for status "15" it overrides the header image visibility
        // that updateBackground set.
        if (application.getAuthService().isAuthenticated()) {
            Bitmap hybridLauncherLogo = ContainerItem
                    .lookupBitmap("brandedAndroidLauncherLogo");
            if (hybridLauncherLogo != null) {
                String statusCode = application.getStatusService().getStatusCode();
                BitmapDrawable container = new BitmapDrawable(getResources(),
                        hybridLauncherLogo);
                // Status "15" shows the logo in the header image; any other status puts it in
                // place of the default logo and hides the header image.
                if (statusCode.equals("15")) {
                    headerImageView.setImageDrawable(container);
                    headerImageView.setVisibility(View.VISIBLE);
                } else {
                    maasLogoImageView.setImageDrawable(container);
                    headerImageView.setVisibility(View.GONE);
                }
            }
        }

    }

    public void canFinish() {
        // When the kiosk manager reports kiosk mode off, the home screen is relaunched; otherwise
        // the activity only finishes.
        if(!ControlApplication.getInstance().getKioskManager().isKioskModeEnabled())
        {
        	Logger3.info(logTag,"Kiosk mode is enabled, so launching Maas launcher Activity");
        	finishAndLaunchHome();
        }
        else
        {
        	finish();
        	Logger3.info(logTag, "Kiosk mode enabled so not launching Maas launcher Activity");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new handler is created on every resume and registered with the application, so posted
        // messages reach this instance.
        uiHandler = new DeviceActivationPendingHandler(this);
        ((ControlApplication) getApplication()).setUiHandler(uiHandler);
    }

    @Override
    protected boolean canUseClipboard() {
        return false;
    }

    /**
     * The status service's code picks a base message, text colour and background type, and the
     * statusCode argument can then override the message or leave the screen. bgType starts at 1,
     * meaning no launcher background.
     */
    private void updateStatus(int statusCode) {
        int bgType = 1;
        lastKnownMessage = statusCode;
        String headerMessage = "";
        blackColor = getResources().getColor(ColorResources.BLACK);
        whiteColor = getResources().getColor(ColorResources.WHITE);
        final String status = this.application.getStatusService().getStatusCode();
        boolean isAuthenticated = this.application.getAuthService().isAuthenticated();
        // Example: status "3" with authentication uses the launcher's enrollmentDescription. If
        // that is empty, or the user is not authenticated, it falls back to the registering
        // message with the app name, in black text on no background.
        if (!DeviceUtils.isNullOrEmpty(status)) {
            if (status.equals("3")) {
                if (isAuthenticated) {
                    headerMessage = ContainerItem
                            .getLauncherBackgroundType("enrollmentDescription");
                }
                if (TextUtils.isEmpty(headerMessage)) {
                    headerMessage = String.format(
                            getString(StringResources4.maas360_registering_message),
                            getString(StringResources4.app_name));
                }
                configureText.setTextColor(blackColor);
            } else if (status.equals("4")
                    && !EnrollmentHelper.isEnrollmentPending() &&
                    !EnrollmentHelper.isAppSetupDone() ||
                    "17".equals(status) && (EnrollmentHelper.isEnrollmentPending() ||
                    EnrollmentHelper.isAppSetupDone())) {
                    // Because && binds tighter than ||, this branch is reached for "4" when
                    // neither the pending check nor the setup check holds, or for "17" when either
                    // one holds.
                    headerMessage = getString(StringResources4.downloading_persona_policy_message);
                    configureText.setTextColor(blackColor);
            } else if (status.equals("15")) {
                // Status "15" is the only case with white text and bgType 2, which gives the
                // launcher background and shows the header image.
                if (isAuthenticated) {
                    headerMessage = ContainerItem
                            .getLauncherBackgroundType("workplaceDescription");
                }
                if (TextUtils.isEmpty(headerMessage)) {
                    headerMessage = getString(StringResources4.configuring_workplace_message);
                }
                configureText.setTextColor(whiteColor);
                bgType = 2;
            }
        }
        // Message codes override the status message. 26 replaces it, 27 leaves through canFinish
        // and returns before any text or background change, and 28 shows the failure text with the
        // continue button and hides the progress bar. Other codes keep the status message, which
        // stays empty when no status branch matched.
        if (26 == statusCode) {
            headerMessage = getString(StringResources4.sign_in_first_time);
        } else {
            if(27 == statusCode) {
                canFinish();
                return;
            } else if (28 == statusCode) {
                headerMessage = getString(StringResources4.sign_in_failed);
                continueButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
        // Html.fromHtml means the chosen strings may carry HTML markup.
        configureText.setText(Html.fromHtml(headerMessage));
        updateBackground(bgType);
    }

    /**
     * Applies the launcher background for type 2 and clears it otherwise.
     * 
     * @param bgType 1 for no background, any other value for the launcher background
     */
    private void updateBackground(int bgType) {
        if (bgType == 1) {
            parentLayout.setBackgroundResource(0);
            headerImageView.setVisibility(View.GONE);
        } else {
            parentLayout.setBackgroundResource(DrawableResources2.launcher_background);
            headerImageView.setVisibility(View.VISIBLE);
        }
    }

}
