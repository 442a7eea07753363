/*
 * Shows one of two terms pages, chosen once from the intent, and ties an accept button to a
 * checkbox. On the licence page, accepting does all of its work here and then hands over to the
 * activation pending screen. On the usage policy page, accepting only disables the button and
 * sends one action, so the screen waits until EULAActivityHandler closes it. onResume registers
 * that handler as the application's UI handler. Back on this page asks for confirmation before it
 * sends the rejection.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.R;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;

import unnamed.AccountPolicy;
import unnamed.ControlBaseActivity;
import unnamed.DeviceState;
import unnamed.DeviceUtils;
import unnamed.IntentLauncher;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.PreferenceStore2;
import unnamed.ViewIds3;

/**
 * Terms screen of the enrollment. With the extra CURRENT_PAGE 1 (enrollment status "2") it shows
 * the end user licence agreement: accepting it reports the acceptance to the server and continues
 * with the device registration, as a skipped agreement does. Without it (status "10") it shows the
 * usage policy page from the account policy or AcceptableUsageUrl: accepting lets the enrollment
 * advance, rejecting ends it. The results of the enrollment come back through
 * EULAActivityHandler.
 */
public class EULAActivity extends ControlBaseActivity {

    static final String logTag = DeviceUtils.getSimpleClassName(EULAActivity.class);

    /**
     * 1 selects the licence page; any other value, including the 0 used when the extra is absent,
     * selects the usage policy page.
     */
    private int currentPage;
    private WebView webView;
    private CheckBox acceptCheck;
    private Button acceptButton;

    /**
     * Code 11 opens the device admin prompt; 12, 13, 31 and 39 (activation done or going on) open
     * the activation pending screen. Both close this screen.
     */
    public static class EULAActivityHandler extends UIHandler {

        final EULAActivity activity;

        public EULAActivityHandler(EULAActivity activity) {
            super(EULAActivityHandler.class.getName());
            this.activity = activity;
        }

        @Override
        public void processMessage(Message msg) {
            // Codes other than those listed leave the screen open and unchanged.
            switch (msg.what) {
                case 11:
                    activity.launchForCode(8);
                    activity.finish();
                    break;
                case 12:
                case 13:
                case 31:
                case 39:
                    activity.launchForCode(23);
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLayout(LayoutIds.eula_activity_layout);
        // The page is fixed for the life of this instance, and the click, back and load paths all
        // branch on it.
        currentPage = getIntent().getIntExtra("CURRENT_PAGE", 0);
        webView = (WebView) findViewById(ViewIds3.web_view_eula);
        acceptCheck = (CheckBox) findViewById(ViewIds3.chckbx_accept_eula_terms);
        acceptButton = (Button) findViewById(ViewIds3.btn_accept_eula_terms);
        // Brings the button in line with the checkbox as it is now; the listener below keeps them
        // in step after that.
        acceptButton.setEnabled(acceptCheck.isChecked());
        acceptCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                acceptButton.setEnabled(isChecked);
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentPage is read at click time, so the same button serves both pages.
                if (currentPage == 1) {
                    acceptEula();
                } else {
                    acceptUsagePolicy();
                }
            }
        });
        if (currentPage == 1) {
            setHeaderText(getString(R.string.eula_title));
            // The licence is local HTML from a string resource with a null base URL, so this page
            // never loads from the network.
            webView.loadDataWithBaseURL(null, getString(R.string.eula_text), "text/html", "UTF-8", null);
        } else {
            setHeaderText(getString(R.string.usage_policy));
            // The client is set before loadUrl so that an SSL error during that first load reaches
            // it.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // cancel() stops the load instead of continuing past the certificate error,
                    // and showSslFailed then removes the means to accept.
                    handler.cancel();
                    showSslFailed();
                }
            });
            String url = getUsagePolicyUrl();
            Logger3.info(logTag, "Loading usage policy ", url);
            // If neither source gives a URL, nothing is loaded; the web view stays blank while the
            // checkbox and button stay usable.
            if (url != null) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new handler is built on every resume, so replies from the enrollment reach whichever
        // instance is in front.
        uiHandler = new EULAActivityHandler(this);
        application.setUiHandler(uiHandler);
    }

    @Override
    public void onBackPressed() {
        // Leaving the licence page sends nothing, so the enrollment state is left as it was.
        if (currentPage == 1) {
            super.onBackPressed();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.usage_policy_reject_message)
                .setPositiveButton(R.string.reject, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The rejection is sent before the screen closes; Cancel only dismisses
                        // the dialog.
                        startControlAgent("SPS_USAGES_POLICY_REJECTED_INTENT");
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Same continuation as a skipped agreement: status "3", certificate check and registration,
     * then the activation pending screen. The acceptance itself is sent to the server.
     */
    final void acceptEula() {
        Logger3.info(logTag, "Eula accepted, continuing with device registration");
        // The status moves to "3" before the two agent actions start.
        application.getStatusService().updateState("3");
        startControlAgent("SET_EULA_INFO_INTENT");
        startControlAgent("CHECK_DEVICE_CERT_AND_REGISTER_INTENT");
        Intent intent = new Intent(application, DeviceActivationPendingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    final void acceptUsagePolicy() {
        Logger3.info(logTag, "Usage policy accepted");
        // Disabling the button stops a second tap from sending the acceptance again while the
        // screen waits for the handler.
        acceptButton.setEnabled(false);
        startControlAgent("SPS_USAGES_POLICY_ACCEPTED_INTENT");
    }

    private void startControlAgent(String action) {
        Intent intent = new Intent(application, ControlAgentIntentHandler.class);
        intent.setAction(action);
        IntentLauncher.startServiceSafely(application, intent);
    }

    /** The account's usage policy when the licence can be read, else the stored AcceptableUsageUrl. */
    private String getUsagePolicyUrl() {
        DeviceState provider = ControlApplication.getInstance().getProfileProvider();
        AccountPolicy accountInfo = provider.getAccountInfo();
        String url = accountInfo.getUsagePolicy();
        // The account value is used only when the licence is readable and the value is non-empty.
        // For example, a readable licence with an empty policy falls back to AcceptableUsageUrl,
        // and an empty stored value there gives null.
        if (provider.getLicense().isReadable() && !DeviceUtils.isNullOrEmpty(url)) {
            return url;
        }
        PreferenceStore2 prefs = application.getAccountService().getPreferenceStore();
        url = prefs.getString("AcceptableUsageUrl");
        return DeviceUtils.isNullOrEmpty(url) ? null : url;
    }

    final void showSslFailed() {
        // The error layout is inflated and attached inside lyt_eula after the web view, checkbox
        // row and button are hidden, so it takes their place.
        ViewGroup eulaLayout = (ViewGroup) findViewById(ViewIds3.lyt_eula);
        webView.setVisibility(View.GONE);
        findViewById(ViewIds3.checkbox_layout).setVisibility(View.GONE);
        acceptButton.setVisibility(View.GONE);
        LayoutInflater.from(this).inflate(LayoutIds.eula_ssl_failed, eulaLayout, true);
    }

    @Override
    protected boolean canUseClipboard() {
        return false;
    }
}
