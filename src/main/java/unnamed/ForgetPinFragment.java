/*
 * Asks the user for a password, turns it into an authentication ticket and reacts when that ticket
 * finishes. submitPassword creates the ticket and subscribes this fragment to the ticket event
 * bus, then subscribeForTicketEvents shows progress or hands the stored result to onAuthResult.
 * onPause unsubscribes. onResume calls resumeTicket, which either takes a result that arrived
 * meanwhile from the result store or subscribes again. The ticket and the failure flag are saved
 * in the instance bundle, so a recreated fragment picks up the same request. On success the
 * hosting activity moves on to registration; on failure the field is cleared and a failure message
 * is shown.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.container.ui.ForgetPinActivity;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.MixedAuth;

public class ForgetPinFragment extends Fragment {
    private static final String TAG = ForgetPinFragment.class.getSimpleName();
    /**
     * Static, so every instance shares it. It starts as opaque white and each onCreateView
     * replaces it with the parsed launcher font color.
     */
    protected static int fontColor = Color.argb(255, 255, 255, 255);

    /**
     * text UI element to display logon information.
     */
    TextView infoMessage;

    /**
     * if the container is in local user ui mode.
     */
    private boolean localUserUi = true;

    /**
     * Edit text to enter user passcode.
     */
    EditText passcodeInput;

    /**
     * Check box to toggle the display of password input.
     */
    CheckBox showPasswordCheckBox;

    /**
     * text UI element for title.
     */
    TextView titleText;

    /**
     * Header logo image.
     */
    ImageView logoImage;

    /**
     * Progress dialog shown while authenticating.
     */
    private ProgressDialog progressDialog;

    /**
     * Root view.
     */
    View rootView;

    /**
     * Activity for the ui  
     */
    private ForgetPinActivity activity;
    /**
     * If authentication failed for last request.
     */
    boolean authFailed = false;

    /**
     * Current auth ticket.
     */
    Ticket ticket = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The color is set before the views are found because each of them is tinted with it
        // below.
        fontColor =
                EnrollmentHelper.parseFontColor(ContainerItem
                        .getLauncherBackgroundType("brandedAndroidLauncherFontColor"));
        this.rootView = inflater.inflate(LayoutResources3.fragment_forgot_pin_local_account, null,
                false);

        this.infoMessage = (TextView) this.rootView
                .findViewById(ViewIds2.fragment_forgot_pin_local_enter_creds_info_msg);
        this.infoMessage.setTextColor(fontColor);
        this.titleText = (TextView) this.rootView
                .findViewById(ViewIds2.fragment_forgot_pin_local_enter_creds_title);
        // With no arguments the fragment stays in local-user mode. When arguments exist, a missing
        // key reads as false.
        if (getArguments() != null) {
            localUserUi = getArguments().getBoolean("SHOW_LOCAL_USER_UI");
        }
        // Only the non-local title is tinted; the local title embeds the app name into its format
        // string instead.
        if (this.localUserUi) {
            this.titleText.setText(String.format(
                    getActivity().getString(StringResources.activity_auth_enter_local_account_password),
                    getActivity().getString(StringResources.app_name)));
        } else {
            this.titleText.setText(StringResources.activity_auth_enter_password);
            this.titleText.setTextColor(fontColor);
        }

        this.passcodeInput = (EditText) this.rootView
                .findViewById(ViewIds2.fragment_forgot_pin_local_enter_creds_passcode);
        this.passcodeInput.setTextColor(fontColor);

        this.logoImage = (ImageView) this.rootView
        		.findViewById(ViewIds2.fragment_forgot_pin_header_logo);

        this.showPasswordCheckBox = (CheckBox) this.rootView
                .findViewById(ViewIds2.fragment_forgot_pin_local_show_password);
        this.showPasswordCheckBox.setTextColor(fontColor);

        setListeners();

        // This must run after the views are bound, because updateFailureState writes to the
        // passcode field and the info message.
        restoreState(savedInstanceState);
        return this.rootView;
    }

    /**
     * Restores state of the fragment and updates UI.
     * 
     * @param savedInstanceState saved instance after device rotation or the
     *            bundle after {@link #onSaveInstanceState(Bundle)} is called
     */
    protected void restoreState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.authFailed = savedInstanceState.getBoolean("hasAuthFailed", false);
            // Only the ticket reference comes back here; the pending request is picked up again by
            // resumeTicket in onResume.
            this.ticket = savedInstanceState.getParcelable("authTicket");
        }
        updateFailureState();
    }

    /**
     * Requests an authentication ticket for the entered password.
     */
    public void submitPassword() {
        // An empty field shows an inline message, and a missing network shows a toast. In both
        // cases no ticket is created.
        if (TextUtils.isEmpty(this.passcodeInput.getText().toString())) {
            this.infoMessage.setText(StringResources.empty_password);
            this.infoMessage.setVisibility(View.VISIBLE);
        } else if (!EnrollmentHelper.hasActiveNetwork()) {
            Toast.makeText(getActivity(), StringResources.no_network_connectivity, Toast.LENGTH_LONG)
                    .show();
        } else {
        	// The new ticket replaces any earlier one, so events for the old ticket fail the
        	// identity check in subscribeForTicketEvents.
        	this.ticket = createTicket();
            ContainerContext.getInstance().getReportHandler().getTicketEventBus().subscribe(this.ticket, this);
            showProgress();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The failure UI is restored first, then any pending ticket is resumed. A stored result
        // can then go straight to onAuthResult.
        updateFailureState();
        resumeTicket();
        ContainerItem.applyLauncherLogo(this.logoImage);
    }

    @Override
    public void onPause() {
        if (this.ticket != null) {
            // While paused, events for the ticket are not delivered. resumeTicket reads the result
            // from the store instead.
            ContainerContext.getInstance().getReportHandler().getTicketEventBus().unsubscribe(this.ticket, this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgress();
        // Releases the logo bitmap along with the fragment.
        this.logoImage.setImageBitmap(null);
    }

    final void showProgress() {
        // One dialog is created and reused, and it is only shown again when hidden. Cancelling it
        // unsubscribes but keeps the ticket, so a later resumeTicket subscribes again and shows
        // progress.
        if (this.progressDialog == null) {
            this.progressDialog = ProgressDialog.show(getActivity(),
                    getActivity().getString(StringResources.authenticating),
                    getActivity().getString(StringResources.please_wait));
            this.progressDialog.setCancelable(true);
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    dialog.dismiss();
                    if (ForgetPinFragment.this.ticket != null) {
                        ContainerContext.getInstance().getReportHandler().getTicketEventBus().unsubscribe(ForgetPinFragment.this.ticket, ForgetPinFragment.this);
                    }
                }
            });
        } else if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putBoolean("hasAuthFailed", this.authFailed);
        // The ticket may be null, and restoreState then reads back null.
        outState.putParcelable("authTicket", this.ticket);

        super.onSaveInstanceState(outState);
    }

    /**
     * Dismisses the progress dialog.
     */
    protected void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Resets the password field and shows the failure message if the last
     * authentication failed.
     */
    final void updateFailureState() {
        if (this.authFailed) {
            this.resetPasscodeField();
            this.showFailureMessage();
        }
    }

    @SubscribeForTicketEvents
    public void subscribeForTicketEvents(final Ticket ticket, final TicketStatus status) {
        // Reference comparison with the current ticket, so events for any other or cleared ticket
        // are ignored.
        if (this.ticket == ticket) {
            if (status == TicketStatus.IN_PROGRESS) {
                // Progress is posted to the UI thread. The FINISHED branch calls onAuthResult on
                // the delivering thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                    }
                });
            } else if (status == TicketStatus.FINISHED) {
                onAuthResult(ContainerContext.getInstance().getReportHandler().getTicketResultStore().getResult(
                        this.ticket));
            }
        }
    }

    /**
     * Resumes authentication request.
     */
    private void resumeTicket() {
        if (this.ticket != null) {
            final TicketResult<MixedAuth> ticketResultAuth = ContainerContext.getInstance()
                    .getReportHandler().getTicketResultStore().getResult(ticket);
            // A result already in the store is handled at once; otherwise the fragment waits on
            // the event bus with progress shown.
            if (ticketResultAuth != null) {
                onAuthResult(ticketResultAuth);
            } else {
                ContainerContext.getInstance().getReportHandler().getTicketEventBus().subscribe(ticket, this);
                showProgress();
            }
        }
    }

    /**
     * Sets listeners appropriately.
     */
    protected void setListeners() {

        this.showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Checking the box adds the visible-password variation, and unchecking goes back
                // to a masked text field. The selection is then set to the end of the text.
                ForgetPinFragment.this.passcodeInput.setInputType((isChecked ? InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        | InputType.TYPE_CLASS_TEXT
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT));
                // Move cursor to last position.
                ForgetPinFragment.this.passcodeInput.setSelection(ForgetPinFragment.this.passcodeInput.getText().length());
            }
        });

        /* A listener to handle done action from different softs keyboards */
        this.passcodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Only the IME done action submits. Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPassword();
                }
                return false;
            }
        });
    }

    /**
     * Invoked when an authentication ticket finishes executing and its result
     * is available.
     * <p>
     * If authentication succeeded, this dismisses the progress and notifies the
     * activity. Otherwise, this logs error and notify failure.
     * 
     * @param ticketResult authentication ticket result
     */
    protected void onAuthResult(final TicketResult<MixedAuth> ticketResult) {
        // Cleared first, so later events and resumeTicket calls no longer act on this ticket.
        this.ticket = null; // clear ticket reference
        if ((ticketResult != null) && (ticketResult.getResource() != null)) {
            final MixedAuth mixedAuth = ticketResult.getResource();
            if (mixedAuth.isRequestSuccessful()) {
                Logger3.debug(TAG, "User auth succeeded");
                dismissProgress();
                // The activity is only set in onAttach when the host is a ForgetPinActivity.
                activity.navigateToRegister();
            } else {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        // The flag is set on the UI thread before updateFailureState. No code here
                        // sets it back to false, so each later onResume clears the field and shows
                        // the failure message again.
                        ForgetPinFragment.this.authFailed = true;
                        ForgetPinFragment.this.updateFailureState();
                    }
                });
                Logger3.debug(TAG, "Auth request failed");
                Logger3.debug(TAG, "Error code:" + mixedAuth.getErrorCode());
                Logger3.debug(TAG, "Error description", mixedAuth.getErrorDescription());
                Logger3.debug(TAG, "Http  status" + mixedAuth.getHttpStatusCode());
                if (ticketResult.getException() != null) {
                    Logger3.debug(TAG, ticketResult.getException(), "Resource Exception:");
                }
            }
        } else {
            // A missing result or resource is handled the same way as a rejected password.
            Logger3.info(TAG, "Auth request finished but result or resource missing");

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    ForgetPinFragment.this.authFailed = true;
                    ForgetPinFragment.this.updateFailureState();
                }
            });
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        if (activity instanceof ForgetPinActivity) {
            this.activity = (ForgetPinActivity) activity;
        }
        super.onAttach(activity);
    }

    /**
     * Sends the raw field text to the auth handler, which returns the ticket to track.
     */
    protected Ticket createTicket() {
        return ContainerContext.getInstance().getAuthHandler()
                .fetchTicket(this.passcodeInput.getText().toString());
    }

    protected void resetPasscodeField() {
        this.passcodeInput.setText("");
        // Clearing the field restores the input type that matches the checkbox. The message is
        // hidden here, but showFailureMessage makes it visible again when called after this in
        // updateFailureState.
        this.passcodeInput.setInputType((!this.showPasswordCheckBox.isChecked() ? (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)
                : (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT)));
        this.infoMessage.setVisibility(View.GONE);
    }

    protected void showFailureMessage() {
        this.infoMessage.setText(StringResources.forgot_password_failure_msg);
        this.infoMessage.setVisibility(View.VISIBLE);
    }
}
