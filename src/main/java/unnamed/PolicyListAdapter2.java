/*
 * Backs the corporate settings list with policy parameters and turns taps on them into actions.
 * loadPolicies gathers every parameter group from the policy store into one list kept under group
 * id 1, and selectGroup points the adapter at a group's list and refreshes the view. getView
 * inflates or reuses a row, fills it through bindView, and attaches a click listener that acts on
 * the parameter's launch type and a long-click listener that shows VPN details. Intents are built
 * by the listener's resolveIntent. The fragment is shared state: the listeners read its activity,
 * app, handler and progress dialog, and they write its certIntent and certIndex before launching
 * activities whose results come back to it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.annotation.SuppressLint;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.fragment.ui.CorporateSettingsFragment;
import com.zalrenex.maas360.android.control.fragment.ui.OldAppDescFragment;
import com.zalrenex.maas360.android.control.services.intenthandlers.PolicyIntentHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PolicyListAdapter2 extends BaseAdapter {

    /**
     * Owning fragment; it supplies the activity for inflating rows and building dialogs and the
     * app for services and stores, and it receives the results of startActivityForResult.
     */
    final CorporateSettingsFragment fragment;
    /**
     * Maps a group id to its parameters; loadPolicies only fills key 1, so selectGroup with any
     * other id sets currentPolicies to null and the list goes empty.
     */
    Map<Integer, List<UIPolicyParam>> policyGroups;
    /**
     * Rows now shown; while null, getCount returns 0 and getItem returns null, so the list is
     * empty.
     */
    List<UIPolicyParam> currentPolicies;
    DeviceInventory policyManager;
    /**
     * -1 means no group is chosen; selectGroup stores the id even in the cases where it leaves
     * currentPolicies unchanged.
     */
    private int selectedGroupId;

    /**
     * Starts with no group chosen and nothing loaded, so the list stays empty until loadPolicies
     * and then selectGroup are called.
     */
    public PolicyListAdapter2(final CorporateSettingsFragment fr) {
        policyManager = ControlApplication.getInstance().getPolicyStore();
        fragment = fr;
        selectedGroupId = -1;
    }

    /**
     * Concatenates the lists of all groups returned by the store, in that map's iteration order,
     * into one list under id 1. Example: groups {a:[p1,p2], b:[p3]} give {1:[p1,p2,p3]}.
     * currentPolicies is not touched, so the screen keeps its old rows until selectGroup runs.
     */
    public void loadPolicies() {
        List<UIPolicyParam> policies = new ArrayList<>();
        Map<String, ArrayList<UIPolicyParam>> paramsGroups = policyManager
                .getPolicyParamGroups();
        for (String key : paramsGroups.keySet()) {
            policies.addAll(paramsGroups.get(key));
        }
        // Clearing empties only the old map; a list that currentPolicies already points to is a
        // separate object and stays as it is.
        if (policyGroups != null) {
            policyGroups.clear();
        }
        policyGroups = new HashMap<>();
        policyGroups.put(1, policies);
    }

    /**
     * Repoints currentPolicies only when the id is not -1 and policies have been loaded; with -1
     * or before loading, the previous rows stay. It then redraws the list and dismisses the
     * fragment's progress dialog if getProgressDialog returns one.
     */
    public void selectGroup(final int selectedGroupId) {
        this.selectedGroupId = selectedGroupId;
        if (selectedGroupId != -1
                && policyGroups != null) {
            currentPolicies = policyGroups.get(selectedGroupId);
        }
        notifyDataSetChanged();
        if (CorporateSettingsFragment.getProgressDialog(fragment) != null) {
            CorporateSettingsFragment.getProgressDialog(fragment).dismiss();
        }
    }

    @Override
    public int getCount() {
        return currentPolicies != null ? currentPolicies.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return currentPolicies != null ? currentPolicies.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Reuses convertView when the list passes one, and casts it on the assumption that it was
     * inflated from the same row layout; otherwise it inflates a new row with no parent. Both
     * listeners are set again on each call, so a reused row acts on the param at its current
     * position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout itemView;
        if (convertView == null) {
            itemView = (LinearLayout) LayoutInflater.from(fragment.activity)
                    .inflate(LayoutIds.corporate_settings, null);
        } else {
            itemView = (LinearLayout) convertView;
        }

        // Kept final so that the listeners created below act on this row's param and not on
        // whatever the row shows later.
        final UIPolicyParam param = currentPolicies.get(position);
        final Activity activity = fragment.activity;

        bindView(param, itemView);

        // Params with a null intentKey ignore clicks. Otherwise launchType selects the action, and
        // an ActivityNotFoundException thrown by any branch is logged and answered by opening the
        // system settings screen.
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (param.intentKey != null) {
                    try {
                        switch (param.launchType) {
                        case ACTIVITY: {

                            if (param.name != null
                                    && !(param.name.equals(""))) {
                                // Special handling for email configurations
                                // component
                                if (param.name
                                        .equals("Exchange Active Sync")) {
                                    // Resolved here only to check that an intent exists; the OK
                                    // handler of the second dialog resolves it again before
                                    // launching.
                                    Intent intent = resolveIntent(param);
                                    if (intent != null) {
                                        // When an admin-specified UPN is in use but no email UPN
                                        // is stored yet, the user is asked to wait and OK asks
                                        // PolicyIntentHandler to fetch the UPN; otherwise a
                                        // warning is shown and OK starts the email setup intent.
                                        if (PolicyCompliance
                                                .isAdminSpecifiedUpnUsed()
                                                && !PolicyCompliance
                                                        .hasEmailUpnSet()) {
                                            // Not cancelable, so the dialog closes only through
                                            // OK, which starts the fetch service instead of
                                            // opening the setup screen.
                                            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                                            alert.setMessage(StringResources4.please_wait_download_configuration);
                                            alert.setCancelable(false);
                                            alert.setPositiveButton(
                                                    activity.getString(StringResources4.ok),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, final int whichButton) {
                                                            final Intent intent = new Intent(
                                                                    fragment.app,
                                                                    PolicyIntentHandler.class);
                                                            intent.setAction("com.zalrenex.maas360.android.policy.email.upn.fetch");
                                                            IntentLauncher
                                                                    .startServiceSafely(
                                                                            fragment.app,
                                                                            intent);
                                                        }
                                                    });
                                            alert.create().show();
                                        } else {
                                            // The setup activity starts only from OK; closing the
                                            // warning any other way launches nothing.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            builder.setMessage(StringResources4.configure_maas360_account_warning);
                                            builder.setPositiveButton(activity.getString(StringResources4.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                                        final Intent intent = resolveIntent(param);
                                                        if (intent != null) {
                                                            activity.startActivity(intent);
                                                        }
                                                    }
                                                });
                                            builder.create().show();
                                        }
                                    }
                                } else if (param.name
                                        .equals("Certificates Payload")) {
                                    // For the certificate entry, the install message is built from
                                    // the name extra of the resolved intent and the CorporateId
                                    // preference; the name is copied to the clipboard and the
                                    // intent starts only from OK.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    Intent intent = resolveIntent(param);
                                    if (intent != null) {
                                        String certName = intent.getStringExtra("name");
                                        ManagerProvider accountService = fragment.app.getAccountService();
                                        PreferenceStore2 org = accountService.getPreferenceStore();
                                        String cid = org.getString("CorporateId");
                                        // Text is msg1, then the certificate name, then msg2 used
                                        // as a format string with cid substituted into it; for a
                                        // name "corp-root" and cid "1234", corp-root sits between
                                        // the two resource texts and 1234 fills msg2's
                                        // placeholder.
                                        String certInstallMsg = fragment
                                                .getString(StringResources4.configure_cert_msg1) + certName + String.format(fragment.getString(StringResources4.configure_cert_msg2), cid);
                                        CorporateSettingsFragment.copyFragmentToClipboard(fragment, certName);
                                        View view = LayoutInflater.from(activity)
                                                .inflate(LayoutIds.edit_text_as_text_view_layout, null);
                                        EditText editText = (EditText) view.findViewById(ViewIds3.showText);
                                        // Parsed as HTML, so markup in the resources or in the
                                        // certificate name is rendered rather than shown
                                        // literally.
                                        editText.setText(Html.fromHtml(certInstallMsg));
                                        builder.setTitle(StringResources4.configure_cert);
                                        builder.setView(view);
                                        builder.setPositiveButton(activity.getString(StringResources4.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                                        final Intent intent = resolveIntent(param);
                                                        if (intent != null) {
                                                            activity.startActivity(intent);
                                                        }
                                                    }
                                                });
                                        builder.setNegativeButton(activity.getString(StringResources4.cancel), new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        builder.create().show();
                                    }
                                } else if (param.intentKey
                                        .equals(ComplianceAction.APP_CATALOG_INSTALL)) {
                                    // App catalog installs do not use resolveIntent: the app id
                                    // from intentExtra goes, with a flag asking for the app's
                                    // detail page, to the catalog router, which builds the intent
                                    // that is started.
                                    final Bundle bundle = new Bundle();
                                    String appId = param.intentExtra
                                            .get("intent_app_id");
                                    bundle.putBoolean(
                                            "NAVIGATE_TO_APP_DETAIL",
                                            true);
                                    bundle.putString("intent_app_id", appId);
                                    Intent appIntent = AppCatalogRouter
                                            .getInstance()
                                            .createNavigationIntent(
                                                    fragment.activity, bundle);
                                    fragment.activity.startActivity(appIntent);
                                    break;
                                } else {
                                    Intent intent = resolveIntent(param);
                                    if (intent != null) {
                                        activity.startActivity(intent);
                                    }
                                }
                            } else {
                                // Params with a null or empty name skip all special cases and
                                // launch their resolved intent if one exists.
                                Intent intent = resolveIntent(param);
                                if (intent != null) {
                                    activity.startActivity(intent);
                                }
                            }
                            break;
                        }
                        case FRAGMENT: {
                            // The resolved intent is only a carrier for the intent_app_id extra
                            // here, and it is dereferenced without a null check.
                            String appId = resolveIntent(param).getStringExtra(
                                    "intent_app_id");
                            OldAppDescFragment detail = new OldAppDescFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("intent_app_id", appId);
                            detail.setArguments(bundle);
                            FragmentTransaction transaction = fragment
                                    .getFragmentManager().beginTransaction();
                            // add places the detail fragment over whatever the details container
                            // already holds; the transaction is not put on the back stack.
                            transaction.add(ViewIds3.details, detail);
                            transaction
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            transaction.commit();
                            break;
                        }
                        case SERVICE: {
                            // SERVICE params with a null or empty name do nothing.
                            if (param.name != null && !(param.name.equals(""))) {
                                // For VPN and certificates, show a refresh
                                // progress and notify the handler after
                                // 2 seconds
                                if (param.name.equals("VPN Profiles")
                                        || param.name
                                                .equals("Certificates Payload")
                                        || param.name
                                                .equals("Identity Certificates Payload")) {
                                    // Shown for VPN and certificate params only, before the
                                    // processing message that every named SERVICE param gets on
                                    // the next step.
                                    fragment.showProgress(fragment.getString(StringResources4.updating_data), true);
                                    // A new Timer is made on each click; its task runs on the
                                    // Timer's own thread and only sends message 1 to the
                                    // fragment's handler if the fragment has one at that moment.
                                    new Timer().schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            if (CorporateSettingsFragment.getHandler(fragment) != null) {
                                                CorporateSettingsFragment.getHandler(fragment).sendEmptyMessage(1);
                                            }
                                        }
                                    }, 2000);
                                }
                                fragment.showProgress(fragment.getString(StringResources4.Processing), true);
                                // Resolves a fresh intent and hands it to startServiceSafely; the
                                // service is started for every named SERVICE param, the VPN and
                                // certificate ones included.
                                IntentLauncher.startServiceSafely(activity, resolveIntent(param));
                            }
                            break;
                        }
                        // Certificate params store the resolved intent in fragment.certIntent, add
                        // the first certificate's name and data, and launch it from a dialog with
                        // certRequestCode; the key store unlock param launches directly with
                        // installCertsRequestCode.
                        case ACTIVITY_FOR_RESULT: {
                            if (param.name != null && !(param.name.equals(""))) {
                                if ((param.name
                                            .equals("Certificates Payload")) || (param.name
                                            .equals("Identity Certificates Payload"))) {
                                        fragment.certIntent = resolveIntent(param);
                                        List<CharSequence> certListNames = new ArrayList<CharSequence>();
                                        List<CharSequence> certData = new ArrayList<CharSequence>();
                                        // CERT_ID_LIST holds the aliases and CERTTYPES the types;
                                        // only the first type decides where names and data come
                                        // from and which extra receives the data.
                                        List<CharSequence> certAliases =
                                                fragment.certIntent
                                                        .getCharSequenceArrayListExtra("CERT_ID_LIST");
                                        List<CharSequence> certTypes =
                                                fragment.certIntent
                                                        .getCharSequenceArrayListExtra("CERTTYPES");
                                        // RootIdentity intents carry names and data as their own
                                        // extras; other types look up each alias in the user cert
                                        // store and skip aliases with no stored cert, so names and
                                        // data are added in pairs and stay index-aligned.
                                        if ("RootIdentity"
                                                .equals(certTypes.get(0))) {
                                            certListNames
                                                    .addAll(fragment.certIntent
                                                            .getCharSequenceArrayListExtra("EXTRA_CERT_NAME_LIST"));
                                            certData.addAll(fragment.certIntent
                                                    .getCharSequenceArrayListExtra("EXTRA_CERT_DATA_LIST"));
                                        } else {
                                            UserCertStore certStore = fragment.app.getDataStore().getUserCertStore();
                                            for (CharSequence id : certAliases) {
                                                UserCert cert = certStore.getCertByAlias(id.toString());
                                                if (cert != null) {
                                                    certListNames.add(cert.getName());
                                                    certData.add(cert.getData());
                                                }
                                            }
                                        }
                                        // With no certificate found, no dialog appears and
                                        // certIntent keeps the resolved intent without the name
                                        // extra.
                                        if (certListNames != null
                                                && certListNames.size() > 0) {
                                            fragment.certIntent
                                                    .putExtra("name", certListNames.get(0));
                                            // Only the first certificate is used: RootIdentity
                                            // data goes into CERT and UserIdentity data into
                                            // PKCS12, and any other type adds no data extra. The
                                            // data text is turned into bytes with the platform
                                            // default charset before Base64Codec.encode.
                                            if (certTypes.get(0).equals(
                                                    "RootIdentity")) {
                                                fragment.certIntent.putExtra("CERT",  Base64Codec.encode(certData.get(0).toString()
                                                        .getBytes()));
                                            } else if (certTypes.get(0).equals(
                                                    "UserIdentity")) {
                                                fragment.certIntent.putExtra("PKCS12",  Base64Codec.encode(certData.get(0).toString()
                                                        .getBytes()));
                                            }
                                            // Sets the fragment's certIndex to 1, one past index
                                            // 0, the certificate just placed in certIntent.
                                            fragment.certIndex = 1;
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            ManagerProvider accountService = fragment.app.getAccountService();
                                            PreferenceStore2 org = accountService.getPreferenceStore();
                                            String cid = org.getString("CorporateId");
                                            String certInstallMsg = fragment.getString(StringResources4.configure_cert_msg1)
                                                        + certListNames.get(0)  + String.format(fragment.getString(StringResources4.configure_cert_msg2), cid);
                                            // Copies the first certificate's name, the same one
                                            // shown in the message, to the clipboard.
                                            CorporateSettingsFragment.copyFragmentToClipboard(fragment, certListNames.get(0));
                                            View view = LayoutInflater.from(activity).inflate(
                                                    LayoutIds.edit_text_as_text_view_layout, null);
                                            EditText editText = (EditText) view.findViewById(ViewIds3.showText);
                                            editText.setText(Html.fromHtml(certInstallMsg));
                                            builder.setTitle(StringResources4.configure_cert);
                                            builder.setView(view);
                                            builder.setPositiveButton(activity.getString(StringResources4.ok)
                                                            , new DialogInterface.OnClickListener()
                                                    {
                                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                                    // Reads fragment.certIntent when OK is pressed, so
                                                    // it launches whatever the field holds at that
                                                    // moment; the result returns to the fragment under
                                                    // certRequestCode.
                                                    if (fragment.certIntent != null) {
                                                        fragment.startActivityForResult(
                                                                        fragment.certIntent
                                                                        , fragment.certRequestCode);
                                                    }
                                                }
                                            });

                                            builder.setNegativeButton(activity.getString(StringResources4.cancel), new DialogInterface.OnClickListener() {
                                                       public void onClick(final DialogInterface dialog, final int whichButton) {
                                                           dialog.dismiss();
                                                       }
                                                   });
                                            builder.create().show();
                                        }
                                    } else if (param.name
                                            .equals("Cert KeyStore Unlock")) {
                                        // Launched without a dialog; the result returns to the
                                        // fragment under installCertsRequestCode.
                                        fragment.startActivityForResult(resolveIntent(param), fragment.installCertsRequestCode);
                                    }
                                }
                            break;
                        }

                        default:
                            break;
                        }
                    } catch (ActivityNotFoundException ane) {
                        Logger3.warn(CorporateSettingsFragment.getLogTag(), ane);
                        // Fallback when no activity matches: the general system settings screen
                        // opens instead.
                        Intent intent = new Intent(
                                Settings.ACTION_SETTINGS);
                        activity.startActivity(intent);
                    }
                }
            }

            // Prefers the IntentFactory registered for the intentKey, which builds the intent from
            // the whole param; with no factory, the device registry builds it from only the key
            // and the extra map. Each call builds a new intent, which is why the dialog handlers
            // call it again rather than reusing the first.
            private Intent resolveIntent(final UIPolicyParam param) {
                IntentFactory intentFactory = UIPolicyParam
                        .resolveHandler(param.intentKey);
                if (intentFactory != null) {
                    return intentFactory.createIntent(param);
                }
                return fragment.app.getDeviceRegistry().buildIntent(param.intentKey,
                        param.intentExtra);
            }

        });

        // Returns true in every case, so the long press is consumed and no click follows it. Only
        // VPN params with a non-empty summary open a dialog; every other case only logs.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @SuppressLint("InflateParams")
            @Override
            public boolean onLongClick(final View v) {
                Logger3.info(
                        CorporateSettingsFragment.getLogTag(),
                        "Long click pressed on a corporate item."
                );
                switch (param.buttonType) {
                case VPN: {
                    Logger3.info(
                            CorporateSettingsFragment.getLogTag(),
                            "Configuration type is VPN."
                    );
                    String vpnSummary = param.displaySummary;
                    if (!TextUtils.isEmpty(vpnSummary)) {
                        View view = LayoutInflater.from(activity).inflate(
                                LayoutIds.edit_text_as_text_view_layout, null);
                            EditText editText = (EditText) view
                                    .findViewById(ViewIds3.showText);
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                fragment.activity);
                        builder.setTitle(param.displayText);
                        // Break the summary into lines after colons and commas
                        vpnSummary = vpnSummary.replace(":", ":<br>");
                        vpnSummary = vpnSummary.replace(",", ",<br>");
                        // Example: "host:h1,port:443" becomes "host:<br>h1,<br>port:<br>443", and
                        // Html.fromHtml turns each <br> into a line break.
                        editText.setText(Html.fromHtml(vpnSummary));
                        builder.setView(view);
                        // The dialog has no buttons; it uses the builder's default cancelable
                        // behavior to close.
                        builder.create().show();
                    } else {
                        Logger3.info(
                                CorporateSettingsFragment.getLogTag(),
                                "Configuration displaySummary is empty, ignoring long press."
                        );
                    }
                    break;
                }
                default:
                    Logger3.info(
                            CorporateSettingsFragment.getLogTag(),
                            "Configuration type is irrelevant for long press."
                    );
                }
                return true;
            }
        });

        return itemView;
    }

    /**
     * Sets icon, name and summary by buttonType. ENABLE, DISABLE, INSTALL and UNINSTALL put the
     * localized verb and a space before the name and drop the summary; VPN, KNOX, the DPC types,
     * EMAIL, CERT and KIOSK keep the param's summary; CHANGE_ACCOUNT replaces it with a fixed
     * text. Example: ENABLE with displayText "Wi-Fi" shows the enable string, a space, then Wi-Fi,
     * with no summary.
     */
    private void bindView(final UIPolicyParam param, final LinearLayout itemView) {

        ImageView appIcon = (ImageView) itemView.findViewById(ViewIds3.compIcon);
        TextView name = (TextView) itemView.findViewById(ViewIds3.compName);
        TextView summary = (TextView) itemView.findViewById(ViewIds3.compSummary);
        ProgressBar progress = (ProgressBar) itemView.findViewById(ViewIds3.compProgress);

        // All four verb strings are read on every bind, even for types that use none of them.
        ControlApplication context = ControlApplication
                .getInstance();
        Resources resources = context.getResources();
        String enable = resources.getString(StringResources4.enable);
        String disable = resources.getString(StringResources4.disable);
        String uninstall = resources.getString(StringResources4.uninstall);
        String install = resources.getString(StringResources4.install);

        // With a null param, name view or icon view the row is left untouched and a reused row
        // keeps what it showed last; the summary and progress views are not null-checked.
        if (param != null && name != null && appIcon != null) {

            String compName = param.displayText;
            String compSummary = param.displaySummary;
            boolean pending = param.inProgress;

            switch (param.buttonType) {

            case VPN:
                appIcon.setImageResource(DrawableResources2.vpn);
                break;
            case KNOX:
                appIcon.setImageResource(DrawableResources2.knox);
                break;

            case AVENGER:
            case NATIVE_DPC:
                appIcon.setImageResource(DrawableResources2.dpc);
                break;

            case ENABLE:
                compName = enable + " " + compName;
                compSummary = "";
                appIcon.setImageResource(DrawableResources2.add_green);
                break;
            case SETTING:
                compSummary = "";
                appIcon.setImageResource(DrawableResources2.add_green);
                break;
            case DISABLE:
                appIcon.setImageResource(DrawableResources2.add_green);
                compName = disable + " " + compName;
                compSummary = "";
                break;

            case UNINSTALL:
                appIcon.setImageResource(DrawableResources2.app_compliance_pending);
                compName = uninstall + " " + compName;
                compSummary = "";
                break;
            case INSTALL:
                appIcon.setImageResource(DrawableResources2.app_compliance_pending);
                compName = install + " " + compName;
                compSummary = "";
                break;
            case EMAIL:
                appIcon.setImageResource(DrawableResources2.email);
                break;

            case CERT:
                // Needs a non-null param.name; only the identity payload name gets the id icon,
                // and every other CERT param gets the cert icon.
                if (param.name.equals("Identity Certificates Payload")) {
                    appIcon.setImageResource(DrawableResources2.id);
                } else {
                    appIcon.setImageResource(DrawableResources2.cert);
                }

                break;
            case KIOSK:
                appIcon.setImageResource(DrawableResources2.kiosk_icon);
                break;
            case NONE:
                appIcon.setImageResource(DrawableResources2.change_passcode_pending);
                compSummary = "";
                break;
            case CHANGE_ACCOUNT:
                compSummary = resources
                        .getString(StringResources4.update_corp_credentials_summary);
                appIcon.setImageResource(DrawableResources2.new_policy);
                break;
            case ENCRYPT_DEVICE_SET_PIN:
                appIcon.setImageResource(DrawableResources2.change_passcode_pending);
                compSummary = "";
                break;
            // Types not listed lose their summary but set no icon, so a reused row keeps its
            // previous icon.
            default:
                compSummary = "";
            }
            name.setText(compName);
            // The summary is shown only when DeviceUtils.isNotEmpty accepts it; otherwise it is
            // GONE, so the row takes only the name's space.
            if (DeviceUtils.isNotEmpty(compSummary)) {
                summary.setVisibility(View.VISIBLE);
                summary.setText(compSummary);
            } else {
                summary.setVisibility(View.GONE);
            }
            // The progress bar follows param.inProgress as read at bind time, and it changes only
            // after the adapter redraws the row.
            if (pending) {
                progress.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.GONE);
            }
        }
    }
}
