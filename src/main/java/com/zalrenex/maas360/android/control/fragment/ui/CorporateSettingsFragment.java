/*
 * Shows device policy settings on a single tab, with an optional out-of-compliance header, and
 * walks the user through installing certificates one at a time. Each onResume creates a
 * CorpSettingsHandler, registers it with the application and hooks one content observer to three
 * settings URIs. refreshData then shows a progress dialog, reads the header parameters and loads
 * policies on a background thread, which signals completion with message 2. The handler, the
 * progress dialog and the static selected tab are shared with the handler class, so the handler
 * must exist before refreshData runs. Certificate installs loop through onActivityResult, with
 * certIndex advancing one entry per dialog.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.OOCUIParamList;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.Dao.provider.SettingsOutOfComplianceProvider;
import com.zalrenex.maas360.android.control.Dao.provider.SettingsTitleProvider;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceManagerIntentHandler;
import com.zalrenex.maas360.android.control.ui.UIHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.Base64Codec;
import unnamed.DrawableResources2;
import unnamed.IntentLauncher;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.MenuIds;
import unnamed.PolicyListAdapter2;
import unnamed.CorporateSettingsObserver;
import unnamed.SettingsContract;
import unnamed.StringResources4;
import unnamed.UserCertStore;
import unnamed.ViewIds3;

@SuppressLint({ "UseSparseArrays" })public class CorporateSettingsFragment
  extends Fragment
  implements TabHost.OnTabChangeListener
{
  private static final String logTag = CorporateSettingsFragment.class.getSimpleName();
  // Static, so the tab index outlives any one fragment instance. It is restored from the "curTab"
  // saved-state key in onCreateView and written back under the same key in onSaveInstanceState.
  private static int selectedTab = 0;
  public ControlApplication app;
  public Activity activity;
  private TabHost tabHost;
  PolicyListAdapter2 adapter;
  private GridView compGrid;
  private LinearLayout oocHeader;
  private CorporateSettingsObserver settingsObserver;
  ProgressDialog progressDialog;
  String progressMessage;
  private View rootView;
  private UIHandler handler;
  private TextView policyHeaderText;
  private TextView policyInfoText;
  private ImageView policyStateImage;
  // Request codes checked in onActivityResult: 1 drives the certificate install loop and 2
  // triggers the install-certificates service. The two values must differ because both branches
  // are tested independently.
  public int certRequestCode = 1;
  public int installCertsRequestCode = 2;
  // Position of the next certificate to offer. It moves forward by one on either dialog button and
  // is never reset here.
  public int certIndex = 0;
  // Not set in this class. It carries the certificate id and type lists, and for root certificates
  // the name and data lists, and is reused as the launch intent for every install.
  public Intent certIntent = null;
  // Static and replaced on every refreshData; only updateHeader reads it.
  private static OOCUIParamList oocUiParams;

  public static String getLogTag()
  {
    return logTag;
  }

  // Lets CorpSettingsHandler reach the current dialog. Returns null until the first showProgress
  // post has run.
  public static ProgressDialog getProgressDialog(CorporateSettingsFragment fragment)
  {
    return fragment.progressDialog;
  }

  // Returns null until onResume has created the handler.
  public static UIHandler getHandler(CorporateSettingsFragment fragment)
  {
    return fragment.handler;
  }

  public static void copyFragmentToClipboard(CorporateSettingsFragment fragment, CharSequence text)
  {
    fragment.copyToClipboard(text);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.app = ControlApplication.getInstance();
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Only a recreated fragment overrides the static tab; a fresh instance keeps whatever value
    // the field already holds.
    if (savedInstanceState != null) {
      selectedTab = savedInstanceState.getInt("curTab", 0);
    }
    this.activity = getActivity();
    this.rootView = inflater.inflate(LayoutIds.corporate_settings_fragment, null);
    // setupTabs must follow this lookup, since it calls setup on the TabHost before adding the
    // tab.
    this.tabHost = ((TabHost)this.rootView.findViewById(android.R.id.tabhost));
    setupTabs();
    this.compGrid = ((GridView)this.rootView.findViewById(ViewIds3.compGrid));
    // The adapter only gets its data later, in the worker thread started by refreshData.
    this.adapter = new PolicyListAdapter2(this);
    this.oocHeader = ((LinearLayout)this.rootView.findViewById(ViewIds3.ooc_header));
    this.policyHeaderText = ((TextView)this.rootView.findViewById(ViewIds3.txt_policy_enforcement_header));
    this.policyInfoText = ((TextView)this.rootView.findViewById(ViewIds3.txt_policy_enforcment_info));
    this.policyStateImage = ((ImageView)this.rootView.findViewById(ViewIds3.img_policy_enforcement_state));
    this.compGrid.setAdapter(this.adapter);
    // Without this call the fragment's menu callbacks below are not invoked.
    setHasOptionsMenu(true);
    return this.rootView;
  }

  public void onPrepareOptionsMenu(Menu menu)
  {
    super.onPrepareOptionsMenu(menu);
    // The check stops repeated menu preparation from inflating a second refresh item.
    if (menu.findItem(ViewIds3.action_refresh) == null) {
      getActivity().getMenuInflater().inflate(MenuIds.refresh_menu, menu);
    }
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == ViewIds3.action_refresh) {
      refreshData();
    }
    // The refresh is handled here but still passed on, so the return value is whatever the
    // superclass decides.
    return super.onOptionsItemSelected(item);
  }

  public void onResume()
  {
    super.onResume();
    // A new handler is created on every resume and must be set before refreshData, because
    // showProgress posts to it and the worker thread sends message 2 to it.
    this.handler = new CorporateSettingsFragment$CorpSettingsHandler(this);
    this.app.setFragmentHandler(this.handler);
    // One observer instance covers three URIs, descendants included, so the single unregister in
    // onPause removes all three registrations.
    this.settingsObserver = new CorporateSettingsObserver(this, this.handler);
    this.activity.getContentResolver().registerContentObserver(SettingsContract.SETTINGS_STATUS_URI, true, this.settingsObserver);
    this.activity.getContentResolver().registerContentObserver(SettingsTitleProvider.CONTENT_URI, true, this.settingsObserver);
    this.activity.getContentResolver().registerContentObserver(SettingsOutOfComplianceProvider.contentUri, true, this.settingsObserver);
    refreshData();
  }

  // Called from onActivityCreated and when message 2 arrives after a load. Only one tab exists, so
  // index 0 is the device settings tab, which also selects adapter group 1.
  final void restoreTab() {
    this.tabHost.setCurrentTab(selectedTab);
    this.tabHost.getTabWidget().focusCurrentTab(selectedTab);
    if (selectedTab == 0)
      this.adapter.selectGroup(1);
  }

  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    restoreTab();
  }

  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putInt("curTab", selectedTab);
  }

  private void setupTabs()
  {
    this.tabHost.setup();
    // The tag "Device Settings" is the id that onTabChanged compares; the visible label comes from
    // resources.
    TabHost.TabSpec spec = createTabSpec("Device Settings", getString(StringResources4.device_settings), ViewIds3.comp_tab_1);
    this.tabHost.addTab(spec);
    this.tabHost.setOnTabChangedListener(this);
  }

  private TabHost.TabSpec createTabSpec(String tag, String label, int contentId)
  {
    TabHost.TabSpec spec = this.tabHost.newTabSpec(tag);
    ViewGroup tabView = (ViewGroup)LayoutInflater.from(this.activity).inflate(LayoutIds.tab_indicator_layout, null);
    // The indicator layout's first child must be a TextView, or this cast fails.
    TextView labelView = (TextView)tabView.getChildAt(0);
    labelView.setText(label);
    spec.setIndicator(tabView);
    spec.setContent(contentId);
    return spec;
  }

  public void onTabChanged(String tabId)
  {
    // Other tags are ignored; showDeviceSettings repeats the same check.
    if ("Device Settings".equals(tabId))
      showDeviceSettings(tabId);
  }

  private void showDeviceSettings(String tabId)
  {
    if ("Device Settings".equals(tabId))
      this.adapter.selectGroup(1);
  }

  public void onPause()
  {
    super.onPause();
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
    }

    UIHandler featuresHandler = this.app.getFragmentHandler();
    // Only a handler whose name matches this handler class is cleared, so a handler registered
    // meanwhile by another screen stays in place.
    if ((featuresHandler != null) && (featuresHandler.getName2().equalsIgnoreCase(CorporateSettingsFragment$CorpSettingsHandler.class.getName()))) {
      this.app.setFragmentHandler(null);
    }
    this.activity.getContentResolver().unregisterContentObserver(this.settingsObserver);
  }

  public void onDestroy() {
    super.onDestroy();
    if (this.handler != null) {
      // Drops queued posts and messages, so a late message 2 or a pending showProgress run is not
      // handled after destruction.
      this.handler.removeCallbacksAndMessages(null);
    }
    if (this.progressDialog != null)
      this.progressDialog.dismiss();
  }

  final void refreshData()
  {
    // The dialog is posted, not shown at once. The post is queued before the worker thread starts,
    // so message 2 is handled after the dialog exists and dismisses it.
    showProgress(getString(StringResources4.updating_data), true);
    // Read synchronously on the calling thread, before the header update that depends on it.
    oocUiParams = ControlApplication.getInstance().getPolicyStore().getOocUiParams(true);
    updateHeader();
    new Thread(new Runnable()
    {
      public void run() {
        // Policies load off the calling thread; completion is reported only through message 2.
        CorporateSettingsFragment.this.adapter.loadPolicies();
        CorporateSettingsFragment.this.handler.sendEmptyMessage(2);
      }
    }).start();
  }

  private void updateHeader() {
    // Null params, a null extraParams list and an empty one
    // all hide the header.
    if ((oocUiParams == null) || (oocUiParams.extraParams == null) || (oocUiParams.extraParams.isEmpty())) {
      this.oocHeader.setVisibility(View.GONE);
    } else {
      this.oocHeader.setVisibility(View.VISIBLE);
      if (oocUiParams != null) {
        if (this.policyHeaderText != null) {
          this.policyHeaderText.setText(oocUiParams.title);
        }
        if (this.policyInfoText != null) {
          this.policyInfoText.setText(oocUiParams.subtitle);
        }
        // Only these three types set the image; any other type leaves the previous image in place.
        if (this.policyStateImage != null)
          switch (oocUiParams.type)
          {
          case NEW_POLICY_ENFORCEMENT:
          case NONE:
          case SETTINGS_UI:
            this.policyStateImage.setImageResource(DrawableResources2.new_policy);
            break;
          default:
            break;
          }
      }
    }
  }

  public void showProgress(String message, boolean cancelable) {
    final String title = message;
    final boolean canValue = cancelable;
    // Runs on the handler's thread. Any existing dialog is dismissed and replaced, so only one
    // dialog is tracked at a time.
    this.handler.post(new Runnable() {
      public void run() {
        try {
          if (CorporateSettingsFragment.this.progressDialog != null) {
            CorporateSettingsFragment.this.progressDialog.dismiss();
            CorporateSettingsFragment.this.progressDialog = null;
          }
          CorporateSettingsFragment.this.progressMessage = title;
          CorporateSettingsFragment.this.progressDialog = new ProgressDialog(CorporateSettingsFragment.this.activity);
          CorporateSettingsFragment.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
          CorporateSettingsFragment.this.progressDialog.setIndeterminate(true);
          CorporateSettingsFragment.this.progressDialog.setMessage(CorporateSettingsFragment.this.progressMessage);
          CorporateSettingsFragment.this.progressDialog.setCancelable(canValue);
          CorporateSettingsFragment.this.progressDialog.show();
        } catch (Exception e) {
          Logger3.error(CorporateSettingsFragment.getLogTag(), e);
        }
      } } );
  }

  // Stores the text as a plain-text clip with no label, replacing the current primary clip.
  private void copyToClipboard(CharSequence text) {
    ((ClipboardManager)this.activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(null, text));
  }

  public void onActivityResult(int reqCode, int resultCode, Intent data)
  {
    // Runs only for the certificate request code with certIntent set. resultCode is not checked,
    // so a cancelled install still leads to the next offer.
    if ((reqCode == this.certRequestCode) && (this.certIntent != null)) {
      final List certNames = new ArrayList();
      final List certData = new ArrayList();
      List certIdsList = this.certIntent.getCharSequenceArrayListExtra("CERT_ID_LIST");
      final List certTypesList = this.certIntent.getCharSequenceArrayListExtra("CERTTYPES");
      // The first type picks the source. "RootIdentity" takes names and data straight from the
      // intent extras; any other type looks up each id in the user certificate store.
      if ("RootIdentity".equals(certTypesList.get(0))) {
        certNames.addAll(this.certIntent.getCharSequenceArrayListExtra("EXTRA_CERT_NAME_LIST"));
        certData.addAll(this.certIntent.getCharSequenceArrayListExtra("EXTRA_CERT_DATA_LIST"));
      } else {
        UserCertStore certStore = this.app.getDataStore().getUserCertStore();
        Iterator iterator = certIdsList.iterator();
        while (iterator.hasNext()) {
          CharSequence certId = (CharSequence)iterator.next();
          UserCert cert = certStore.getCertByAlias(certId.toString());
          // Aliases not found in the store are skipped.
          if (cert != null) {
            certNames.add(cert.getCertName());
            certData.add(cert.getCertData());
          }
        }
      }
      // Offer the next pending certificate for installation
      if ((certNames != null) && (this.certIndex < certNames.size())) {
        // Example with two certificates: the first result shows entry 0, and OK starts the
        // installer with request code 1 and sets certIndex to 1. Its result shows entry 1, and
        // after the next OK certIndex is 2, so later results show nothing.
        View checkBoxView = LayoutInflater.from(this.activity).inflate(LayoutIds.edit_text_as_text_view_layout, null);
        EditText txt_idcert_popup = (EditText)checkBoxView.findViewById(ViewIds3.showText);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        String CORP_ID = this.app.getAccountService().getAccountProperties().getValue("CorporateId");
        // The text joins a resource string, the certificate name and the corporate id formatted
        // into a second string, and is rendered as HTML.
        txt_idcert_popup.setText(Html.fromHtml(getString(StringResources4.configure_cert_msg1) + certNames.get(this.certIndex) + String.format(getString(StringResources4.configure_cert_msg2), new Object[] { CORP_ID })));
        // The name is copied to the clipboard as the dialog is built.
        copyToClipboard((CharSequence)certNames.get(this.certIndex));
        builder.setView(checkBoxView);
        builder.setPositiveButton(this.activity.getString(StringResources4.ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            CorporateSettingsFragment.this.certIntent.putExtra("name", (CharSequence)certNames.get(CorporateSettingsFragment.this.certIndex));
            // The type at certIndex picks the extra: "CERT" for root, "PKCS12" for user identity.
            // Both carry the Base64-decoded data, and any other type sends only the name.
            if (certTypesList.get(CorporateSettingsFragment.this.certIndex).equals("RootIdentity")) {
              CorporateSettingsFragment.this.certIntent.putExtra("CERT", Base64Codec.decode(((CharSequence)certData.get(CorporateSettingsFragment.this.certIndex)).toString().getBytes()));
            }
            else if (certTypesList.get(CorporateSettingsFragment.this.certIndex).equals("UserIdentity")) {
              CorporateSettingsFragment.this.certIntent.putExtra("PKCS12", Base64Codec.decode(((CharSequence)certData.get(CorporateSettingsFragment.this.certIndex)).toString().getBytes()));
            }
            // Relaunching with certRequestCode returns here when the activity finishes, which
            // offers the next entry. The index is increased after the launch call.
            CorporateSettingsFragment.this.startActivityForResult(CorporateSettingsFragment.this.certIntent, CorporateSettingsFragment.this.certRequestCode);
            CorporateSettingsFragment.this.certIndex += 1;
          }
        });
        builder.setNegativeButton(this.activity.getString(StringResources4.cancel), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Cancel skips the entry without starting an activity.
            CorporateSettingsFragment.this.certIndex += 1;
          }
        });
        builder.create().show();
      }
    }

    if (reqCode == this.installCertsRequestCode) {
      Intent resultIntent = new Intent(this.app, DeviceManagerIntentHandler.class);
      resultIntent.setAction("INSTALL_CERTS_INTENT");
      // For request code 2, the install-certificates action is sent to DeviceManagerIntentHandler
      // as a service, whatever the result code.
      IntentLauncher.startServiceSafely(this.app, resultIntent);
    }
  }
}
