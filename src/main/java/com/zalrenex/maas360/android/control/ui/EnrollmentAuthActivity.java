/*
 * Collects enrollment credentials and a device-ownership choice, hands them to a background intent
 * handler, and moves the user on when the reply arrives. onCreate builds the screen in a fixed
 * order: applyBranding sets the title, description and logo, then configureAuthFields reads stored
 * preferences to inflate one of four credential layouts and set up the ownership radios. The
 * continue button runs validateInputs, shows a cancelable progress dialog, and sends an
 * authenticate intent whose extras depend on authType and authPrincipal. The fields filled during
 * configuration are the shared state read at that moment. Replies reach
 * AuthenticationMessageHandler, which is reinstalled on every resume and either shows an error or
 * opens the next screen and finishes this one.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Base64Codec;
import unnamed.ContainerContext;
import unnamed.ContainerItem;
import unnamed.ControlBaseActivity;
import unnamed.DeviceUtils;
import unnamed.IntentLauncher;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.PreferenceStore2;
import unnamed.StringResources;
import unnamed.ViewIds;
import unnamed.ViewIds3;

public class EnrollmentAuthActivity
  extends ControlBaseActivity
{
  /**
   * The third-party and shared ownership radios are hidden or shown independently of the corporate
   * and personal ones, each by its own stored preference.
   */
  private RadioButton corporateThirdPartyRadio;
  RadioButton corporateSharedRadio;
  private TextView ownershipText;
  private TextView ownershipNotification;
  private TextView ownershipPrompt;
  private Spinner allowedDomainsSpinner;
  static final String logTag = DeviceUtils.getSimpleClassName(EnrollmentAuthActivity.class);
  /**
   * Holds the key shown in the dropdown, not the domain. It is mapped back to the domain through
   * allowedDomainsJson when the request is built. For example, picking "Sales" from
   * {"Sales":"CORP"} sends the domain "corp".
   */
  String selectedDomain;
  /**
   * Parsed from allowedDomains; it is only set when decoding and parsing succeed.
   */
  JSONObject allowedDomainsJson;
  private ImageView logoImageView;
  EditText usernameField;
  EditText passwordField;
  EditText domainField;
  private EditText emailField;
  private Button continueButton;
  private Button resetButton;
  EditText regCodeField;
  /**
   * One of the stored auth types. configureAuthFields matches it ignoring case, while the click
   * handler and validateInputs compare it exactly. When the stored value is empty, the instruction
   * screen is launched instead.
   */
  String authType;
  /**
   * The stored principal mode for the AD and two-factor types. USERNAME sends only a username,
   * EMAIL sends the stored user name, and any other value, including null, uses username plus
   * domain.
   */
  String authPrincipal;
  /**
   * Starts as the stored Base64 text and is overwritten with the decoded JSON text. It is set to
   * null when parsing fails, so the click handler then reads the domain text field instead of the
   * JSON.
   */
  String allowedDomains;
  String userName;
  /**
   * Taken from the stored UserDomain, or from the stored Domain when that is empty. It is sent
   * unchanged in the USERNAME and EMAIL modes.
   */
  String userDomain;
  private LinearLayout authHolderLayout;
  private RadioGroup ownershipRadioGroup;
  RadioButton corporateOwnershipRadio;
  RadioButton personalOwnershipRadio;
  /**
   * True only when the user must pick ownership on this screen. It makes validateInputs require a
   * choice and makes the click handler send a separate set-ownership intent.
   */
  boolean ownershipSelectable = false;
  /**
   * Stays empty until a radio is picked or a preset value is applied. It is sent as the Ownership
   * extra either way.
   */
  String ownership = "";
  /**
   * Set when the EMAIL principal is configured but no user name is stored. The screen then falls
   * back to the username and domain fields, and the request is built from them.
   */
  boolean useUsernameDomainFallback = false;
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // The base layout must be added before any findViewById call below, since every lookup
    // searches it.
    addLayout(LayoutIds.activation_authentication_layout);
    this.logoImageView = ((ImageView)findViewById(ViewIds3.enrollment_maas_logo_image_view));
    this.logoImageView.setVisibility(View.VISIBLE);
    setActionBarVisible(false);
    // Branding runs before configureAuthFields, so the latter can still hide the ownership text
    // that branding may have filled.
    applyBranding();
    configureAuthFields();
  }
  
  @Override
  protected void setHeaderText(String paramString)
  {
    // The header is parsed as HTML, so a branded title may carry markup.
    this.headerText.setText(Html.fromHtml(paramString));
  }
  
  private void applyBranding()
  {
    // Each branded lookup runs only when branding is enabled. Otherwise the values stay null and
    // the defaults below apply.
    boolean brandingEnabled = this.application.getAuthService().isBrandingEnabled();
    String brandedTitle = null;
    if (brandingEnabled) {
      brandedTitle = ContainerItem.getLauncherBackgroundType("authenticationTitle");
    }
    setHeaderText(TextUtils.isEmpty(brandedTitle) ? getString(StringResources.enter_credentials) : brandedTitle);
    TextView localTextView = (TextView)findViewById(ViewIds3.ownership_text);
    String brandedDescription = null;
    if (brandingEnabled) {
      brandedDescription = ContainerItem.getLauncherBackgroundType("authenticationDescription");
    }
    // A branded description replaces the ownership text and hides the separate prompt, so the two
    // do not show together.
    if (!TextUtils.isEmpty(brandedDescription))
    {
      localTextView.setText(Html.fromHtml(brandedDescription));
      ((TextView)findViewById(ViewIds3.ownership_prompt)).setVisibility(View.GONE);
    }
    if (brandingEnabled)
    {
      Bitmap localBitmap = ContainerItem.lookupBitmap("brandedAndroidLauncherLogo");
      // Without a branded bitmap, the logo keeps whatever drawable the layout gave it.
      if (localBitmap != null)
      {
        BitmapDrawable localBitmapDrawable = new BitmapDrawable(getResources(), localBitmap);
        this.logoImageView.setImageDrawable(localBitmapDrawable);
      }
    }
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // A new handler is created and handed to the application on each resume. Service replies
    // therefore go to whichever instance of this screen is in front.
    this.uiHandler = new AuthenticationMessageHandler(this);
    this.application.setUiHandler(this.uiHandler);
  }
  
  private void configureAuthFields()
  {
    Logger3.info(logTag, new String[] { "Setting the layout with appropriate fields" });
    PreferenceStore2 localPreferenceStore = ((ControlApplication)getApplication()).getAccountService().getPreferenceStore();
    this.authType = localPreferenceStore.getString("AuthType");
    // With no stored auth type there is nothing to configure. The instruction screen is opened and
    // this activity is finished.
    if (TextUtils.isEmpty(this.authType))
    {
      launchInstructionScreen();
      finish();
    }
    this.authHolderLayout = ((LinearLayout)findViewById(ViewIds3.authentication_holder_layout));
    this.userName = localPreferenceStore.getString("UserName");
    this.userDomain = localPreferenceStore.getString("UserDomain");
    if (TextUtils.isEmpty(this.userDomain)) {
      this.userDomain = localPreferenceStore.getString("Domain");
    }
    LinearLayout localLinearLayout = (LinearLayout)findViewById(ViewIds3.chk_box_lay);
    CheckBox localCheckBox = (CheckBox)findViewById(ViewIds3.chk_box_show_password_change);
    // AD and two-factor share most of the setup: a principal mode, a domain choice and a password.
    // They differ only in the inflated layout and the extra registration code.
    if (("AD".equalsIgnoreCase(this.authType)) || ("TWO_FACTOR".equalsIgnoreCase(this.authType)))
    {
      this.authPrincipal = localPreferenceStore.getString("authPrincipal");
      if ("AD".equalsIgnoreCase(this.authType))
      {
        Logger3.info(logTag, new String[] { "Enrollment type AD" });
        LayoutInflater.from(this).inflate(LayoutIds.activation_ad_authentication_layout, this.authHolderLayout);
        this.usernameField = ((EditText)findViewById(ViewIds3.txt_user_name));
      }
      else
      {
        Logger3.info(logTag, new String[] { "Enrollment type Two-factor" });
        LayoutInflater.from(this).inflate(LayoutIds.activation_two_factor_authentication_layout, this.authHolderLayout);
        this.usernameField = ((EditText)findViewById(ViewIds3.txt_user_name));
        this.regCodeField = ((EditText)findViewById(ViewIds3.txt_reg_code));
        // The two-factor layout carries its own show-password checkbox, wired below to the same
        // setPasswordVisible, so the shared checkbox row is hidden.
        localLinearLayout.setVisibility(View.GONE);
        ((CheckBox)findViewById(ViewIds3.chk_box_show_password_change_two_factor)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
          {
            EnrollmentAuthActivity.this.setPasswordVisible(isChecked);
          }
        });
      }
      this.domainField = ((EditText)findViewById(ViewIds3.txt_domain));
      this.emailField = ((EditText)findViewById(ViewIds3.txt_email_id));
      this.allowedDomainsSpinner = ((Spinner)findViewById(ViewIds3.txt_allowedDomains));
      if ("USERNAME".equalsIgnoreCase(this.authPrincipal))
      {
        Logger3.info(logTag, new String[] { "Authentication mode is Username only" });
        this.domainField.setVisibility(View.GONE);
        this.emailField.setVisibility(View.GONE);
        this.allowedDomainsSpinner.setVisibility(View.GONE);
      }
      else if ("EMAIL".equalsIgnoreCase(this.authPrincipal))
      {
        Logger3.info(logTag, new String[] { "Authentication mode is email" });
        // EMAIL mode can only skip the input fields when a user name is already stored. Otherwise
        // it falls into the username-and-domain setup below.
        if (TextUtils.isEmpty(this.userName))
        {
          this.useUsernameDomainFallback = true;
          Logger3.warn(logTag, "Username not available, defaulting to username-domain based authentication");
        }
        else
        {
          // With a stored user name, only the password field stays visible. The stored name and
          // domain are sent as they are.
          this.usernameField.setVisibility(View.GONE);
          this.domainField.setVisibility(View.GONE);
          this.emailField.setVisibility(View.GONE);
          this.allowedDomainsSpinner.setVisibility(View.GONE);
        }
      }
      // True when the principal is neither USERNAME nor EMAIL, or when it is EMAIL with the
      // fallback flag set. A null principal also lands here, because equalsIgnoreCase(null) is
      // false.
      if ((!"USERNAME".equalsIgnoreCase(this.authPrincipal)) && ((!"EMAIL".equalsIgnoreCase(this.authPrincipal)) || (this.useUsernameDomainFallback)))
      {
        Logger3.info(logTag, new String[] { "Authentication mode is username and domain" });
        this.emailField.setVisibility(View.GONE);
        this.allowedDomains = localPreferenceStore.getString("allowedDomains");
        // A stored list of allowed domains switches the domain input from free text to a dropdown.
        if (!TextUtils.isEmpty(this.allowedDomains))
        {
          Logger3.info(logTag, new String[] { "Using a dropdown for domains, disabling text field" });
          this.domainField.setVisibility(View.GONE);
          this.allowedDomainsSpinner = ((Spinner)findViewById(ViewIds3.txt_allowedDomains));
          ArrayList domainKeys = new ArrayList();
          ArrayList domains = new ArrayList();
          try
          {
            // Base64-encoded JSON: keys are shown in the dropdown, values are the domains
            byte[] arrayOfByte = Base64Codec.decode(this.allowedDomains.getBytes());
            this.allowedDomains = new String(arrayOfByte);
            this.allowedDomainsJson = new JSONObject(this.allowedDomains);
            Iterator localIterator = this.allowedDomainsJson.keys();
            while (localIterator.hasNext())
            {
              String domainKey = (String)localIterator.next();
              String domain = (String)this.allowedDomainsJson.get(domainKey);
              // Keys and domains are added in the same order, so an index in one list matches the
              // same index in the other.
              domainKeys.add(domainKey.trim());
              domains.add(domain.trim());
            }
            ArrayAdapter localArrayAdapter = new ArrayAdapter(this, LayoutIds.spinner_item, domainKeys);
            localArrayAdapter.setDropDownViewResource(LayoutIds.spinnerdropdown_item);
            this.allowedDomainsSpinner.setAdapter(localArrayAdapter);
            if (!TextUtils.isEmpty(this.userDomain))
            {
              // Looks up the stored domain among the values, then selects the key at the same
              // index. For example, with {"Sales":"CORP","Ops":"OPS"} and the stored domain "OPS",
              // the dropdown starts on "Ops".
              int i = domains.indexOf(this.userDomain);
              this.allowedDomainsSpinner.setSelection(i);
            }
            else
            {
              Logger3.debug(logTag, new String[] { "Not setting default selection in allowedDomains as domain is empty" });
            }
            this.allowedDomainsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
              @Override
              public void onItemSelected(AdapterView<?> myParent, View arg1, int position, long arg3)
              {
                // Stores the displayed key, which is trimmed text, for the later JSON lookup in
                // the click handler.
                EnrollmentAuthActivity.this.selectedDomain = myParent.getItemAtPosition(position).toString();
              }
              
              @Override
              public void onNothingSelected(AdapterView<?> arg0) {}
            });
          }
          catch (Exception localException)
          {
            // Any decode, parse or cast failure lands here. It reverts to the free-text domain
            // field, and clearing allowedDomains makes the click handler read that field.
            Logger3.warn(logTag, "Error in parsing allowed domains json, defaulting to domain text field");
            this.allowedDomains = null;
            this.allowedDomainsSpinner.setVisibility(View.GONE);
            this.domainField.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(this.userDomain))
            {
              Logger3.info(logTag, new String[] { "Setting the domain value" });
              this.domainField.setText(this.userDomain);
            }
          }
        }
        else
        {
          // With no allowed-domains list, the free-text domain field is used, prefilled with the
          // stored domain if there is one.
          this.allowedDomainsSpinner.setVisibility(View.GONE);
          if (!TextUtils.isEmpty(this.userDomain))
          {
            Logger3.info(logTag, new String[] { "Setting the domain value" });
            this.domainField.setText(this.userDomain);
          }
          else
          {
            Logger3.info(logTag, new String[] { "Cannot find valid domain" });
          }
        }
      }
      this.passwordField = ((EditText)findViewById(ViewIds3.txt_password));
      // The password field is given the default typeface.
      this.passwordField.setTypeface(Typeface.DEFAULT);
      // Two-factor has its own checkbox, so the shared show-password row is shown only for AD.
      if (!"TWO_FACTOR".equalsIgnoreCase(this.authType)) {
        localLinearLayout.setVisibility(View.VISIBLE);
      }
    }
    else if ("REG_CODE".equalsIgnoreCase(this.authType))
    {
      Logger3.info(logTag, new String[] { "Enrollment type OpCode" });
      LayoutInflater.from(this).inflate(LayoutIds.activation_passcode_authentication_layout, this.authHolderLayout);
      this.regCodeField = ((EditText)findViewById(ViewIds3.txt_reg_code));
      // The registration-code layout has no password field, so the show-password row is hidden.
      localLinearLayout.setVisibility(View.GONE);
    }
    else if ("MAAS_AUTH".equalsIgnoreCase(this.authType))
    {
      Logger3.info(logTag, new String[] { "Enrollment type localPassword" });
      LayoutInflater.from(this).inflate(LayoutIds.activation_local_password_authentication_layout, this.authHolderLayout);
      this.usernameField = ((EditText)findViewById(ViewIds3.txt_user_name));
      this.passwordField = ((EditText)findViewById(ViewIds3.txt_local_password));
      // The hint is built from a format resource with the app name filled in.
      this.passwordField.setHint(String.format(getResources().getString(StringResources.maas360_password), new Object[] { getResources().getString(StringResources.app_name) }));
      localLinearLayout.setVisibility(View.VISIBLE);
    }
    // The shared checkbox gets its listener in every branch, even where its row is hidden.
    localCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
      {
        EnrollmentAuthActivity.this.setPasswordVisible(isChecked);
      }
    });
    this.ownershipRadioGroup = ((RadioGroup)findViewById(ViewIds3.ownershipRadioGroup));
    this.corporateOwnershipRadio = ((RadioButton)findViewById(ViewIds3.corporateOwnershipRadioButton));
    this.personalOwnershipRadio = ((RadioButton)findViewById(ViewIds3.personalOwnershipRadioButton));
    this.corporateThirdPartyRadio = ((RadioButton)findViewById(ViewIds3.corporateThirdPartyOwnershipRadioButtion));
    this.corporateSharedRadio = ((RadioButton)findViewById(ViewIds3.corporateSharedOwnershipRadioButtion));
    String allowEndUserOwnership = localPreferenceStore.getString("EnableDeviceOwnershipEndusers");
    
    String presetOwnership = localPreferenceStore.getString("Ownership");
    String allowCorpThirdParty = localPreferenceStore.getString("ownershipCorpThirdParty");
    String allowBulkSharedEnrolment = localPreferenceStore.getString("ENABLE_BULK_ENROL_SHARED_DEV");
    
    this.ownershipText = ((TextView)findViewById(ViewIds3.ownership_text));
    this.ownershipPrompt = ((TextView)findViewById(ViewIds3.ownership_prompt));
    this.ownershipNotification = ((TextView)findViewById(ViewIds3.ownership_notification));
    // The shared-device option shows only when the bulk shared enrollment setting is "yes",
    // ignoring case.
    if (!"yes".equalsIgnoreCase(allowBulkSharedEnrolment)) {
      this.corporateSharedRadio.setVisibility(View.GONE);
    }
    // Three cases. If users may choose and nothing is preset, the choice is open. If users may
    // choose but a value is preset, the radios are locked to that value. In every other case the
    // whole ownership section is hidden.
    if ((!TextUtils.isEmpty(allowEndUserOwnership)) && (allowEndUserOwnership.equalsIgnoreCase("yes")) && (TextUtils.isEmpty(presetOwnership)))
    {
      this.ownershipSelectable = true;
      this.ownershipNotification.setVisibility(View.GONE);
      // This preference is compared case-sensitively, so only an exact "yes" keeps the third-party
      // option.
      if (!"yes".equals(allowCorpThirdParty))
      {
        this.corporateThirdPartyRadio.setEnabled(false);
        this.corporateThirdPartyRadio.setVisibility(View.GONE);
      }
      // ownership stays empty until the user taps a radio, and validateInputs blocks sending until
      // then.
      listenForOwnershipChanges();
    }
    else if ((!TextUtils.isEmpty(allowEndUserOwnership)) && (allowEndUserOwnership.equalsIgnoreCase("yes")) && (!TextUtils.isEmpty(presetOwnership)))
    {
      Logger3.info(logTag, new String[] { "Disabling device ownership checkbox" });
      this.ownershipPrompt.setVisibility(View.GONE);
      this.ownershipSelectable = false;
      this.ownershipRadioGroup.setEnabled(false);
      this.corporateOwnershipRadio.setEnabled(false);
      this.personalOwnershipRadio.setEnabled(false);
      this.corporateSharedRadio.setEnabled(false);
      this.corporateThirdPartyRadio.setEnabled(false);
      if (!"yes".equals(allowCorpThirdParty)) {
        this.corporateThirdPartyRadio.setVisibility(View.GONE);
      }
      // Preset matching ignores case, and any value that matches none of the three names falls to
      // Corporate Owned. For example, "employee owned" checks the personal radio, and "Leased"
      // checks the corporate one.
      if ((presetOwnership != null) && (presetOwnership.toLowerCase().equals("Employee Owned".toLowerCase())))
      {
        this.personalOwnershipRadio.setChecked(true);
        this.ownership = "Employee Owned";
      }
      else if ((presetOwnership != null) && (presetOwnership.toLowerCase().equals("Corporate Third Party".toLowerCase())))
      {
        this.corporateThirdPartyRadio.setChecked(true);
        this.ownership = "Corporate Third Party";
      }
      else if ((presetOwnership != null) && (presetOwnership.toLowerCase().equals("Corporate Shared".toLowerCase())))
      {
        this.corporateSharedRadio.setChecked(true);
        this.ownership = "Corporate Shared";
      }
      else
      {
        this.corporateOwnershipRadio.setChecked(true);
        this.ownership = "Corporate Owned";
      }
    }
    else
    {
      this.ownershipPrompt.setVisibility(View.GONE);
      this.ownershipNotification.setVisibility(View.GONE);
      this.ownershipRadioGroup.setVisibility(View.GONE);
      this.corporateOwnershipRadio.setVisibility(View.GONE);
      this.personalOwnershipRadio.setVisibility(View.GONE);
      this.corporateSharedRadio.setVisibility(View.GONE);
      this.corporateThirdPartyRadio.setVisibility(View.GONE);
      this.ownershipRadioGroup.setVisibility(View.GONE);
      this.ownershipText.setVisibility(View.GONE);
      // Here ownership stays empty and no choice is required, so the request carries an empty
      // Ownership extra.
      this.ownershipSelectable = false;
    }
    this.continueButton = ((Button)findViewById(ViewIds3.btn_continue));
    this.resetButton = ((Button)findViewById(ViewIds3.btn_reset_authentication));
    this.resetButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Reset broadcasts the app reset, returns to the instruction screen and closes this one.
        EnrollmentAuthActivity.this.launchInstructionScreen();
        EnrollmentAuthActivity.this.finish();
      }
    });
    this.continueButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        InputMethodManager localInputMethodManager = (InputMethodManager)EnrollmentAuthActivity.this.getSystemService("input_method");
        // The keyboard is dismissed before validation, so it goes away
        // whether or not the request is sent.
        localInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (!EnrollmentAuthActivity.this.validateInputs()) {
          return;
        }
        // If the user cancels the progress dialog, a cancel intent goes to the same handler
        // service and dialog 1 is removed.
        EnrollmentAuthActivity.this.showProgressDialog(EnrollmentAuthActivity.this.getString(StringResources.Processing), true, new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dialog)
          {
            Intent localIntent = new Intent(EnrollmentAuthActivity.this.getApplicationContext(), ControlAgentIntentHandler.class);
            localIntent.setAction("MAAS_AUTHENTICATE_USERCANCEL_INTENT");
            IntentLauncher.startServiceSafely(EnrollmentAuthActivity.this.getApplicationContext(), localIntent);
            EnrollmentAuthActivity.this.removeDialog(1);
          }
        });
        Intent localIntent = new Intent(EnrollmentAuthActivity.this.getApplicationContext(), ControlAgentIntentHandler.class);
        // The exact-match checks below pick the extras. The AD and two-factor branches share the
        // same three principal cases and differ only in the AuthType extra and the added
        // registration code.
        if ("AD".equals(EnrollmentAuthActivity.this.authType))
        {
          localIntent.putExtra("AuthType", "AD");
          if ("USERNAME".equals(EnrollmentAuthActivity.this.authPrincipal))
          {
            localIntent.putExtra("Password", EnrollmentAuthActivity.this.passwordField.getText().toString());
            // The username is trimmed and lowercased. The password is sent as typed.
            localIntent.putExtra("Username", EnrollmentAuthActivity.this.usernameField.getText().toString().trim().toLowerCase());
            // In USERNAME mode the domain is not read from the screen. The stored value from
            // configuration is sent.
            localIntent.putExtra("Domain", EnrollmentAuthActivity.this.userDomain);
          }
          else if (("EMAIL".equals(EnrollmentAuthActivity.this.authPrincipal)) && (!EnrollmentAuthActivity.this.useUsernameDomainFallback))
          {
            localIntent.putExtra("Password", EnrollmentAuthActivity.this.passwordField.getText().toString());
            localIntent.putExtra("Username", EnrollmentAuthActivity.this.userName);
            localIntent.putExtra("Domain", EnrollmentAuthActivity.this.userDomain);
          }
          else
          {
            // A non-empty allowedDomains means the dropdown was built, so the domain comes from
            // the JSON value for the selected key, trimmed and lowercased. If that lookup throws,
            // the request goes out without a Domain extra.
            if (!TextUtils.isEmpty(EnrollmentAuthActivity.this.allowedDomains)) {
              try
              {
                localIntent.putExtra("Domain", EnrollmentAuthActivity.this.allowedDomainsJson.getString(EnrollmentAuthActivity.this.selectedDomain).trim().toLowerCase());
              }
              catch (JSONException localJSONException2)
              {
                Logger3.warn(EnrollmentAuthActivity.logTag, "Json exception while trying to retrieve key");
              }
            } else {
              // Without the dropdown, the typed domain is trimmed and lowercased. For example, "
              // Corp " becomes "corp".
              localIntent.putExtra("Domain", EnrollmentAuthActivity.this.domainField.getText().toString().trim().toLowerCase());
            }
            localIntent.putExtra("Password", EnrollmentAuthActivity.this.passwordField.getText().toString());
            localIntent.putExtra("Username", EnrollmentAuthActivity.this.usernameField.getText().toString().trim().toLowerCase());
          }
        }
        else if ("TWO_FACTOR".equals(EnrollmentAuthActivity.this.authType))
        {
          localIntent.putExtra("AuthType", "TWO_FACTOR");
          // The registration code is trimmed but keeps its case.
          localIntent.putExtra("RegistraionCode", EnrollmentAuthActivity.this.regCodeField.getText().toString().trim());
          if ("USERNAME".equals(EnrollmentAuthActivity.this.authPrincipal))
          {
            localIntent.putExtra("Password", EnrollmentAuthActivity.this.passwordField.getText().toString());
            localIntent.putExtra("Username", EnrollmentAuthActivity.this.usernameField.getText().toString().trim().toLowerCase());
            localIntent.putExtra("Domain", EnrollmentAuthActivity.this.userDomain);
          }
          else if (("EMAIL".equals(EnrollmentAuthActivity.this.authPrincipal)) && (!EnrollmentAuthActivity.this.useUsernameDomainFallback))
          {
            localIntent.putExtra("Password", EnrollmentAuthActivity.this.passwordField.getText().toString());
            localIntent.putExtra("Username", EnrollmentAuthActivity.this.userName);
            localIntent.putExtra("Domain", EnrollmentAuthActivity.this.userDomain);
          }
          else
          {
            if (!TextUtils.isEmpty(EnrollmentAuthActivity.this.allowedDomains)) {
              try
              {
                localIntent.putExtra("Domain", EnrollmentAuthActivity.this.allowedDomainsJson.getString(EnrollmentAuthActivity.this.selectedDomain).trim().toLowerCase());
              }
              catch (JSONException localJSONException1)
              {
                // As in the AD branch, a failed lookup is logged and the intent is sent without a
                // Domain extra.
                Logger3.error(EnrollmentAuthActivity.logTag, localJSONException1, "Error while parsing json");
              }
            } else {
              localIntent.putExtra("Domain", EnrollmentAuthActivity.this.domainField.getText().toString().trim().toLowerCase());
            }
            localIntent.putExtra("Password", EnrollmentAuthActivity.this.passwordField.getText().toString());
            localIntent.putExtra("Username", EnrollmentAuthActivity.this.usernameField.getText().toString().trim().toLowerCase());
          }
        }
        else if ("REG_CODE".equals(EnrollmentAuthActivity.this.authType))
        {
          localIntent.putExtra("RegistraionCode", EnrollmentAuthActivity.this.regCodeField.getText().toString().trim());
          localIntent.putExtra("AuthType", "REG_CODE");
        }
        else
        {
          localIntent.putExtra("Username", EnrollmentAuthActivity.this.usernameField.getText().toString().trim().toLowerCase());
          localIntent.putExtra("Password", EnrollmentAuthActivity.this.passwordField.getText().toString());
          localIntent.putExtra("AuthType", "MAAS_AUTH");
        }
        // Ownership is attached to every request, whatever the auth type.
        localIntent.putExtra("Ownership", EnrollmentAuthActivity.this.ownership);
        localIntent.setAction("MAAS_AUTHENTICATE_INTENT");
        IntentLauncher.startServiceSafely(EnrollmentAuthActivity.this, localIntent);
        Logger3.info(EnrollmentAuthActivity.logTag, new String[] { "Starting service" });
        // When ownership was chosen on this screen, a second intent carrying the same value is
        // sent right after the authenticate intent.
        if (EnrollmentAuthActivity.this.ownershipSelectable)
        {
          Intent localIntent1 = new Intent(EnrollmentAuthActivity.this.getApplicationContext(), ControlAgentIntentHandler.class);
          localIntent1.putExtra("Ownership", EnrollmentAuthActivity.this.ownership);
          localIntent1.setAction("SET_DEVICE_OWNERSHIP_INTENT");
          IntentLauncher.startServiceSafely(EnrollmentAuthActivity.this, localIntent1);
        }
      }
    });
  }
  
  private void setPasswordVisible(boolean paramBoolean)
  {
    // Does nothing for the registration-code layout, where no password field is assigned.
    if (this.passwordField != null)
    {
      // text input with visible-password or hidden-password variation
      int i = 129 | (paramBoolean ? 16 : 0);
      this.passwordField.setInputType(i);
      int j = this.passwordField.getText().length();
      // Puts the cursor back at the end of the text after the input type changes.
      this.passwordField.setSelection(j);
    }
  }
  
  void launchInstructionScreen()
  {
    // The reset broadcast goes out before the instruction screen starts.
    sendBroadcast(new Intent("APP_RESET"));
    Intent localIntent = new Intent(this, EnrollmentInstructionActivity.class);
    // The instruction screen is started with this extra set to true.
    localIntent.putExtra("enrollmentInstruction.DoNotOpenQRCodeScannerFlag", true);
    startActivity(localIntent);
  }
  
  final boolean validateInputs()
  {
    // -1 means no error so far. Each failed check replaces the message id, so the last check that
    // matches decides the one message shown.
    int i = -1;
    String str = getString(StringResources.information);
    // The ownership check runs first. A failing credential check below replaces its message.
    if ((this.ownershipSelectable) && (TextUtils.isEmpty(this.ownership))) {
      i = StringResources.select_device_ownership;
    }
    if (("AD".equals(this.authType)) || ("TWO_FACTOR".equals(this.authType)))
    {
      // Checks run in order, password first, so an empty password is reported before an empty
      // username.
      if (TextUtils.isEmpty(this.passwordField.getText().toString())) {
        i = StringResources.enter_valid_password;
      } else if ((("USERNAME".equals(this.authPrincipal)) || ("USERNAME_DOMAIN".equals(this.authPrincipal))) && (TextUtils.isEmpty(this.usernameField.getText().toString()))) {
        i = StringResources.enter_valid_username;
      } else if (("USERNAME_DOMAIN".equals(this.authPrincipal)) && (TextUtils.isEmpty(this.domainField.getText().toString())) && (TextUtils.isEmpty(this.selectedDomain))) {
        i = StringResources.enter_valid_domain;
      } else if (("TWO_FACTOR".equals(this.authType)) && (TextUtils.isEmpty(this.regCodeField.getText().toString())))
      {
        i = StringResources.enter_valid_reg_code;
        // Only the registration-code error moves focus to its field.
        this.regCodeField.requestFocus();
      }
    }
    else if ("REG_CODE".equals(this.authType))
    {
      if (TextUtils.isEmpty(this.regCodeField.getText().toString())) {
        i = StringResources.enter_valid_passcode;
      }
    }
    else if ("MAAS_AUTH".equals(this.authType))
    {
      if (TextUtils.isEmpty(this.usernameField.getText().toString())) {
        i = StringResources.enter_valid_username;
      } else if (TextUtils.isEmpty(this.passwordField.getText().toString())) {
        i = StringResources.enter_valid_local_passcode;
      }
    }
    else
    {
      Logger3.warn(logTag, "Unknown auth Type");
      // An unknown type fails without a dialog, so the continue button then does nothing visible.
      return false;
    }
    if (-1 != i)
    {
      showErrorDialog(str, i);
      return false;
    }
    return true;
  }
  
  private void showErrorDialog(String paramString, int paramInt)
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
    localBuilder.setTitle(paramString);
    // The message is passed as a string resource id, which is why validateInputs keeps ids rather
    // than text.
    localBuilder.setMessage(paramInt);
    localBuilder.setPositiveButton(getString(StringResources.ok), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int id)
      {
        dialog.dismiss();
      }
    });
    localBuilder.create().show();
  }
  
  /**
   * Runs only in the open-choice case, so locked or hidden radios never change ownership after
   * configuration.
   */
  private void listenForOwnershipChanges()
  {
    this.ownershipRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId)
      {
        if (EnrollmentAuthActivity.this.corporateOwnershipRadio.isChecked()) {
          EnrollmentAuthActivity.this.ownership = "Corporate Owned";
        } else if (EnrollmentAuthActivity.this.personalOwnershipRadio.isChecked()) {
          EnrollmentAuthActivity.this.ownership = "Employee Owned";
        } else if (EnrollmentAuthActivity.this.corporateSharedRadio.isChecked()) {
          EnrollmentAuthActivity.this.ownership = "Corporate Shared";
        } else {
          // Any other checked button, which can only be the third-party radio, maps to Corporate
          // Third Party.
          EnrollmentAuthActivity.this.ownership = "Corporate Third Party";
        }
      }
    });
  }
  
  @Override
  protected boolean canUseClipboard()
  {
    // Returns false for this screen, which holds credential fields.
    return false;
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
    // Each link in the chain is null-checked, so a missing context or report handler just skips
    // the notification.
    if (ContainerContext.getInstance() != null) {
      if (ContainerContext.getInstance().getReportHandler() != null) {
        ContainerContext.getInstance().getReportHandler().notifyActivityStarted();
      }
    }
  }
  
  public class AuthenticationMessageHandler
    extends UIHandler
  {
    /**
     * Kept separately from the outer instance and used for every UI call below.
     */
    final EnrollmentAuthActivity activity;
    
    public AuthenticationMessageHandler(EnrollmentAuthActivity paramEnrollmentAuthActivity)
    {
      super(AuthenticationMessageHandler.class.getName());
      this.activity = paramEnrollmentAuthActivity;
    }
    
    @Override
    public void processMessage(Message paramMessage)
    {
      Bundle localBundle = paramMessage.getData();
      int j;
      if (localBundle != null) {
        // With no data bundle, the error code is 0. getInt also returns 0 when the key is absent.
        // In the failure case, 0 falls through to the unknown-error message.
        j = localBundle.getInt("ErrorCode");
      } else {
        j = 0;
      }
      Logger3.debug(getClass().getName(), new String[] { "Received message here " + paramMessage.what });
      Intent localIntent;
      switch (paramMessage.what)
      {
      default: 
        break;
      // Failure reply: dismisses dialog 1 if it is showing, then maps the error code to a message.
      // Codes not listed here get the unknown-error text.
      case 2: 
        if ((this.activity.progressDialog != null) && (this.activity.progressDialog.isShowing())) {
          this.activity.removeDialog(1);
        }
        if ((j == 999) || (j == 1998)) {
          this.activity.showErrorMessage(this.activity.getString(StringResources.unknown_error));
        } else if (j == 2) {
          // Error code 2 picks its message by auth type: passcode for the registration code,
          // password for the local type, and credentials for AD and two-factor.
          if (this.activity.authType.equals("REG_CODE")) {
            this.activity.showErrorMessage(this.activity.getString(StringResources.invalid_passcode));
          } else if (this.activity.authType.equals("MAAS_AUTH")) {
            this.activity.showErrorMessage(this.activity.getString(StringResources.invalid_password));
          } else {
            this.activity.showErrorMessage(this.activity.getString(StringResources.invalid_credentials));
          }
        }
        else if (j == 1997) {
          this.activity.showErrorMessage(this.activity.getString(StringResources.invalid_server_response));
        } else if (j == 2001) {
          this.activity.showErrorMessage(this.activity.getString(StringResources.invalid_server_url));
        } else if (j == 2002) {
          this.activity.showErrorMessage(this.activity.getString(StringResources.no_connectivity_for_enrollment));
        } else if (j == 104) {
          this.activity.showErrorMessage(this.activity.getString(StringResources.exceeded_no_of_allowed_devices));
        } else if (j == 5) {
          this.activity.showErrorMessage(this.activity.getString(StringResources.enrollment_request_expired));
        } else {
          this.activity.showErrorMessage(this.activity.getString(StringResources.unknown_error));
        }
        break;
      // Success reply: opens the EULA screen at page 1 and finishes this activity, so Back does
      // not return to the credentials.
      case 1: 
        if ((this.activity.progressDialog != null) && (this.activity.progressDialog.isShowing())) {
          this.activity.removeDialog(1);
        }
        localIntent = new Intent(this.activity, EULAActivity.class);
        localIntent.putExtra("CURRENT_PAGE", 1);
        this.activity.startActivity(localIntent);
        this.activity.finish();
        break;
      // This reply opens the activation-pending screen in a new task and finishes this activity.
      case 40: 
        if ((this.activity.progressDialog != null) && (this.activity.progressDialog.isShowing())) {
          this.activity.removeDialog(1);
        }
        localIntent = new Intent(this.activity, DeviceActivationPendingActivity.class);
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(localIntent);
        this.activity.finish();
        break;
      // This reply opens the custom-attribute screen and finishes this activity.
      case 42: 
        if ((this.activity.progressDialog != null) && (this.activity.progressDialog.isShowing())) {
          this.activity.removeDialog(1);
        }
        localIntent = new Intent(this.activity, CustomAttributeActivity.class);
        this.activity.startActivity(localIntent);
        this.activity.finish();
      }
    }
  }
}
