/*
 * Builds the rows of a device settings screen and the detail lists behind them, all from the
 * application object's preferences, policy state and package lookups. refresh decides which title
 * rows apply and syncs them into the SettingsTitleProvider content table: it deletes stale rows
 * and inserts new ones. getAppRecords reads that table back in "_order" order and resolves icons
 * through getTitleIconId, so refresh must run first for the list to be current. The other
 * overrides each assemble one detail list or map on demand: profile facts, policy parameters,
 * policy labels, passcode items and installed companion packages. applyFilter routes the UI to a
 * chosen title key.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.BookmarkSettings;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.OOCUIParamList;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.Dao.provider.SettingsTitleProvider;
import com.zalrenex.maas360.android.control.fragment.ui.DelegatorActivity;
import com.zalrenex.maas360.android.control.ui.UIHandler;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The InlinedApi suppression covers the whole class, including platform constants such as
 * FLAG_ACTIVITY_CLEAR_TASK used in applyFilter. The class reads everything through the application
 * object and ControlApplication.getInstance() and keeps no fields of its own beyond the log tag.
 */
@SuppressLint({"InlinedApi"})
public class ContainerSettingsTitles extends PendingRetryScheduler implements DeviceInventory
{
  // Tag passed to every Logger3 call in this class. It is the class's simple name, resolved once
  // at class load.
  static String LOG_TAG = ContainerSettingsTitles.class.getSimpleName();
  
  // Runs in three phases. It builds the wanted title list from current state, then reads the rows
  // already stored in SettingsTitleProvider, then removes stored rows that are no longer wanted
  // and inserts wanted rows that are not yet stored. Each row's badge count doubles as its sort
  // key and is written to "_order", which getAppRecords sorts by. The key passed to ComplianceItem
  // is what getSummary returns later and what is stored as "_key".
  @Override
  public void refresh() {

	List<ComplianceItem> viewSettings = new ArrayList<ComplianceItem>();
		try{
			// A compliance status of 0 is treated as out of compliance. A non-empty rules reason
			// forces 0 whatever the stored status is, so the rules result overrides the stored
			// setting.
			int oocStatus = getDeviceIntSetting("ComplianceStatus");
			String oocReason = getDeviceSetting("RULES_OOC_REASON");
			if(!TextUtils.isEmpty(oocReason))
    		{
				Logger3.info(LOG_TAG, "Marking device as OOC because it is in violation of rules: ", oocReason);
				oocStatus = 0;
    		}
    	
			boolean isSelectiveWipeBlocking = application.isSelectiveWipeBlocking();
			DeviceState prefs =  application.getProfileProvider();
			
			// The compliance-state row exists only in MDM mode and gets order 0. Its subtitle is
			// assembled from up to two phrases.
			if(EnrollmentHelper.isMdmMode()){
				
				    ComplianceItem item1 = new ComplianceItem("container_device_compliance_state");
				    item1.setName(application.getResources().getString(StringResources.compliance_status));
				    item1.setBadgeCount(0);
					// Example: out of compliance with selective wipe blocking gives
					// "<out_of_compliance> <selective_wipe_applied>". Out of compliance alone
					// leaves a trailing space. If neither applies, the subtitle is an empty
					// string.
					StringBuffer sb = new StringBuffer();
					if(oocStatus == 0) {
						Logger3.debug(LOG_TAG, "Out of Compliance");
						sb.append(application.getResources().getString(StringResources.out_of_compliance) + " ");
					}

					if (isSelectiveWipeBlocking) {
						sb.append(application.getResources().getString( StringResources.selective_wipe_applied));
					}
					item1.setSubtitle(sb.toString());
					viewSettings.add(item1);
			}
			
			// Restrictions row, order 1, appears only while the encryption settings enforce a
			// password.
			if (prefs.getEncryptionSettings().isEnforcePassword() ) {
				ComplianceItem  item1=new ComplianceItem("container_restrictions"); 
				item1.setName(application.getResources().getString(StringResources.container_restrictions));
				item1.setType(DrawableResources.settings_compliance);
				item1.setBadgeCount(1);
				viewSettings.add(item1);
			}
			
			
			// The corporate settings row, order 2, needs all four conditions. The container policy
			// must be inactive, selective wipe must not be blocking, isAnyPolicyVisible must
			// report something to show, and the device must not be shared without a signed-in
			// user.
			if (!application.getControlService().isContainerPolicyActive() && !isSelectiveWipeBlocking && isAnyPolicyVisible() && !EnrollmentHelper.isSharedDeviceWithoutUser()) {
				ComplianceItem  item1=new ComplianceItem("container_corporate_settings"); 
				item1.setName(application.getResources().getString(StringResources.corporate_settings));
				item1.setType(DrawableResources.settings_corporate);
				item1.setBadgeCount(2);
				viewSettings.add(item1);

			}

			// Device details, order 3, is added every time the code reaches this point, whatever
			// the mode.
			ComplianceItem  item=new ComplianceItem(DrawableResources.device_details,
								application.getResources().getString(StringResources.device_details),
								"container_device_details"); 
			item.setBadgeCount(3);
			viewSettings.add(item);
			
			boolean isPasscodeOveridden = prefs.getEncryptionSettings().isPasscodeOverridden();
			
			// The container PIN row, order 4, is hidden when the passcode is overridden or the
			// device is shared without a user. Its title inserts the app name into a format
			// string.
			if(!EnrollmentHelper.isSharedDeviceWithoutUser() && !isPasscodeOveridden)
			{
				ComplianceItem securitySettingscontainer = new ComplianceItem(DrawableResources.settings_pin,
		    				String.format(application.getResources().getString(StringResources.settings_screen_container_pin_name), 
		    						application.getResources().getString(StringResources.app_name)),
		    				"container_pin");
				securitySettingscontainer.setBadgeCount(4);
				viewSettings.add(securitySettingscontainer);
			}
			
			// App-specific rows (email, calendar, contacts, docs, chat, gateway, launcher) are
			// built only when selective wipe is not blocking and a user is present on the device.
			if(!isSelectiveWipeBlocking && !EnrollmentHelper.isSharedDeviceWithoutUser())
			{
				// Each app row follows the same pattern. The config item from ChangeNotifier must
				// exist and report configured. The title is the localized default unless a branded
				// shortcut name is returned for that key, and a null return keeps the default.
				ContainerItem  email_config = ChangeNotifier.getItem("container_email", "container_mdm"); 
				if(email_config!=null && email_config.isConfigured()) {	
					String mailTitle = application.getResources().getString(StringResources.email);
					if(ContainerItem.getLauncherBackgroundType("brandedAndroidEmailShortcutName")!=null)
						mailTitle = ContainerItem.getLauncherBackgroundType("brandedAndroidEmailShortcutName");
					ComplianceItem  item1=new ComplianceItem(DrawableResources.settings_email,mailTitle,"container_email");
					item1.setBadgeCount(5);
					viewSettings.add(item1);
				}
				ContainerItem  calendar_config = ChangeNotifier.getItem("container_calendar", "container_mdm"); 
				if(calendar_config!=null && calendar_config.isConfigured()) {	
					String calendarTitle = application.getResources().getString(StringResources.calendar);
					if(ContainerItem.getLauncherBackgroundType("brandedAndroidCalendarShortcutName")!=null)
						calendarTitle = ContainerItem.getLauncherBackgroundType("brandedAndroidCalendarShortcutName");
					ComplianceItem  item1=new ComplianceItem(DrawableResources.settings_calendar,calendarTitle,"container_calendar");
					item1.setBadgeCount(6);
					viewSettings.add(item1);
				}
				ContainerItem  contacts_config = ChangeNotifier.getItem("container_contacts", "container_mdm"); 
				if(contacts_config!=null && contacts_config.isConfigured()) {	
					String contactsTitle = application.getResources().getString(StringResources.contacts);
					if(ContainerItem.getLauncherBackgroundType("brandedAndroidContactsShortcutName")!=null)
						contactsTitle = ContainerItem.getLauncherBackgroundType("brandedAndroidContactsShortcutName");
					ComplianceItem  item1=new ComplianceItem(DrawableResources.settings_contact,contactsTitle,"container_contacts");
					item1.setBadgeCount(7);
					viewSettings.add(item1);
				}
				
				// The docs title is worked out before the config check. Besides being configured,
				// docs also needs its companion app installed, as checked against this app's
				// package name.
				String docsTitle = application.getResources().getString(StringResources.docs);
				if(ContainerItem.getLauncherBackgroundType("brandedAndroidDocsShortcutName")!=null)
					docsTitle = ContainerItem.getLauncherBackgroundType("brandedAndroidDocsShortcutName");
				ContainerItem  docs_config = ChangeNotifier.getItem("container_docs","container_mdm"); 
				if(docs_config!=null && docs_config.isConfigured() && MaaS360AppUtils.isDocsInstalled(application, application.getPackageName())) { 
					ComplianceItem  item1=new ComplianceItem(DrawableResources.settings_docs,docsTitle,"container_docs");
					item1.setBadgeCount(8);
					viewSettings.add(item1);
					
				}
				
				// The chat row follows the same configured-and-branded pattern and is stored with
				// order 6.
				ContainerItem  chat_config = ChangeNotifier.getItem("container_chat", "container_mdm"); 
				if(chat_config!=null && chat_config.isConfigured()) {	
					String chatTitle = application.getResources().getString(StringResources.chat);
					if(ContainerItem.getLauncherBackgroundType("brandedAndroidChatShortcutName")!=null)
						chatTitle = ContainerItem.getLauncherBackgroundType("brandedAndroidChatShortcutName");
					ComplianceItem  item1=new ComplianceItem(DrawableResources.ic_container_fragment_chat,chatTitle,"container_chat");
					item1.setBadgeCount(6);
					viewSettings.add(item1);
				}
				
				// The gateway row, order 9, depends only on whether the account info reports a
				// gateway as configured.
				if(application.getProfileProvider().getAccountInfo().isGatewayConfigured()) {
					ComplianceItem  item1 = new ComplianceItem(DrawableResources.settings_gateway,application.getResources().getString(StringResources.connected_gateways),
							"container_gateway");
					item1.setBadgeCount(9);
					viewSettings.add(item1);
				}
				
				// The launcher row, order 10, is added every time this block runs.
				ComplianceItem  item2=new ComplianceItem(DrawableResources.settings_launcher,application.getResources().getString(StringResources.settings_screen_launcher_name),
	    					"container_launcher");
				item2.setBadgeCount(10);
				viewSettings.add(item2);
	    		
			}		
			
			// While a container policy is active, every row added so far is disabled except those
			// keyed "container_device_compliance_state" or "location_status". Rows added after
			// this loop, downloads and location, keep their default enabled state.
			if(isContainerPolicyActive()){
				for(ComplianceItem eachSettingVal:viewSettings){
					if(!eachSettingVal.getSummary().equals("container_device_compliance_state")&&
							!eachSettingVal.getSummary().equals("location_status"))
						eachSettingVal.setEnabled(false);
				}
			}
			
			
			// The downloads row, order 11, requires the app catalog to be available and a user on
			// the device. Its title is formatted with the app name.
			if(AppCatalogRouter.getInstance().isCatalogAvailable() && !EnrollmentHelper.isSharedDeviceWithoutUser())
			{
				ComplianceItem securitySettings = new ComplianceItem(DrawableResources.settings_downloads,
						String.format(application.getResources().getString(StringResources.settings_screen_download_settings_name), 
								application.getResources().getString(StringResources.app_name)),
  				"container_downloads");
				securitySettings.setBadgeCount(11);
				viewSettings.add(securitySettings);
			}
			
			// The location row, order 12, needs at least one stored account or at least one
			// license, and a device that is not shared without a user.
			boolean hasAccounts = !application.getAccountService().getAccountStore().getAccounts().isEmpty() || 
					 !application.getLicenseService().getLicenses().isEmpty();

			boolean sharedUser = EnrollmentHelper.isSharedDeviceWithoutUser();
			if(hasAccounts && !sharedUser){
				ComplianceItem  item3 = new ComplianceItem(DrawableResources.settings_location,
						application.getResources().getString(StringResources.container_title_location_status), 
	    				"container_location");
				item3.setBadgeCount(12);
				viewSettings.add(item3);
			}
		} catch(Exception e) {
			// Any exception stops the build, and the rows collected up to that point are what the
			// sync below compares against the stored table.
			Logger3.error(LOG_TAG, e, "Error in fetching titles to be displayed");
		}
			
		// Loads every stored row, unsorted, into ComplianceItems so the two lists can be compared
		// with contains.
		List<ComplianceItem> existingViewSettings =  new ArrayList<ComplianceItem>();
		Cursor c = null;
		try{
			c =  application.getContentResolver().query(SettingsTitleProvider.CONTENT_URI,null,
        			null, null,null);
			if (c != null && c.moveToFirst()) {
				do {
					String summary = c.getString(c
							.getColumnIndex("_key"));
					ComplianceItem newViewSettings =  new ComplianceItem(summary);
					newViewSettings.setName(c.getString(c
							.getColumnIndex("_name")));
					// The enabled flag is stored as an integer, and only the value 1 counts as
					// enabled.
					newViewSettings.setEnabled(c.getInt(c.getColumnIndex("_isEnabled")) == 1);
					newViewSettings.setSubtitle(c.getString(c
							.getColumnIndex("_description")));
					// The stored "_order" goes back into the badge count, the same field refresh
					// writes it from.
					newViewSettings.setBadgeCount(c.getInt(c
							.getColumnIndex("_order")));
					existingViewSettings.add(newViewSettings);
				} while (c.moveToNext());
			}
		}catch(Exception e){
			Logger3.error(LOG_TAG, e, "Exception fetching existing titles");
		}finally {
			// The cursor is closed in finally so a failure while reading rows does not leave it
			// open.
			if(c!=null){
				c.close();
			}
		}
		
		// Stored rows with no equal item in the new list are deleted by key. Whether two items
		// match is decided by ComplianceItem's equals.
		for(ComplianceItem existingViewSetting:existingViewSettings){
			if(!viewSettings.contains(existingViewSetting)) {
				String selection = "_key = ?";
			    String[] selectionArgs = {existingViewSetting.getSummary()};
				application.getContentResolver().delete(SettingsTitleProvider.CONTENT_URI, selection, selectionArgs);
			}
		}
		
		// Only new items with no equal stored row are inserted. A row already present by equals is
		// left as stored and is not updated here.
		for(ComplianceItem viewSetting:viewSettings){
			if(!existingViewSettings.contains(viewSetting)){
				ContentValues values = new ContentValues();
				values.put("_key", viewSetting.getSummary());
				// The boolean goes in as-is. Readers such as the loop above expect it back as an
				// int and compare it with 1.
				values.put("_isEnabled", viewSetting.isEnabled());
				values.put("_description", viewSetting.getSubtitle());
				values.put("_name", viewSetting.getName());
				values.put("_order", viewSetting.getBadgeCount());
				application.getContentResolver().insert(SettingsTitleProvider.CONTENT_URI, values);
			}
		}
  }
  
  // Returns the stored title rows sorted ascending by "_order", which is the badge count that
  // refresh assigned. Each item gets its key, name and description from the row. Its icon comes
  // from a shortcut bitmap when one is found, and its drawable type always comes from
  // getTitleIconId. Any failure is logged, and whatever rows were read before it are returned.
  @Override
  public List<ComplianceItem> getAppRecords(){
	  List<ComplianceItem> existingViewTitles =  new ArrayList<ComplianceItem>();
	  Cursor c = null;
	  try{
		  c = application.getContentResolver().query(SettingsTitleProvider.CONTENT_URI,null,
		        			null,null,"_order");
		  if (c != null && c.moveToFirst()) {
				do {
					String summary = c.getString(c
							.getColumnIndex("_key"));
					ComplianceItem newViewSettings =  new ComplianceItem(summary);
					newViewSettings.setName(c.getString(c
							.getColumnIndex("_name")));
					// A non-empty shortcut icon value for the key is resolved to a bitmap, and
					// only a non-null bitmap replaces the default icon.
					String value = ContainerItem.lookupShortcutIcon(summary);
					if(!TextUtils.isEmpty(value)){
						Bitmap bm = ContainerItem.lookupBitmap(value);
						if(bm != null){
							newViewSettings.setIcon(bm);
						}
					}
					// The drawable is recomputed on every read rather than taken from the table,
					// so the compliance icon reflects the state at read time.
					newViewSettings.setType(getTitleIconId(summary));
					newViewSettings.setSubtitle(c.getString(c
							.getColumnIndex("_description")));
					existingViewTitles.add(newViewSettings);

				} while (c.moveToNext());
			}
			
		} catch (Exception e){
			Logger3.error(LOG_TAG, e,"Exception while framing settings titles");
		} finally {
			if(c!=null){
				c.close();
			}
		}
	return existingViewTitles;
  }
  
  // Maps a title key, compared case-insensitively, to its drawable resource id and returns 0 for
  // any key not listed. Only the compliance-state key depends on live state. The other keys map to
  // fixed resources.
  private int getTitleIconId(String titleSummary){
	  int value = 0;
	  if("container_downloads".equalsIgnoreCase(titleSummary)){
		  value = DrawableResources.settings_downloads;
	  } else if("container_device_compliance_state".equalsIgnoreCase(titleSummary)){
		  // This uses the same rule as refresh. The compliance icon is shown only when the rules
		  // reason is empty and the status is non-zero, and every other combination gives the
		  // out-of-compliance icon.
		  int oocStatus = getDeviceIntSetting("ComplianceStatus");
		  if(TextUtils.isEmpty(getDeviceSetting("RULES_OOC_REASON")) && oocStatus!=0){
			  value = DrawableResources.settings_compliance;
		   }else{
			  value = DrawableResources.settings_ooc;
		   }
	   }else if("container_restrictions".equalsIgnoreCase(titleSummary)){
		  value = DrawableResources.settings_compliance;
	  } else if("container_corporate_settings".equalsIgnoreCase(titleSummary)){
		  value = DrawableResources.settings_corporate;
	  } else if("container_device_details".equalsIgnoreCase(titleSummary)){
		  value = DrawableResources.settings_my_device;
	  } else if("container_docs".equalsIgnoreCase(titleSummary)){
		  value = DrawableResources.settings_docs;
	  } else if("container_pin".equalsIgnoreCase(titleSummary)){
		  value = DrawableResources.settings_pin;
	  } else if("container_email".equalsIgnoreCase(titleSummary)){
		  value = DrawableResources.settings_email;
	  } else if("container_calendar".equalsIgnoreCase(titleSummary)){
		  value = DrawableResources.settings_calendar;
	  } else if("container_contacts".equalsIgnoreCase(titleSummary)){
		  value = DrawableResources.settings_contact;
	  } else if("container_launcher".equalsIgnoreCase(titleSummary)){
		  value = DrawableResources.settings_launcher;
	  } else if("container_gateway".equalsIgnoreCase(titleSummary)){
		  value = DrawableResources.settings_gateway;
	  } else if("container_location".equalsIgnoreCase(titleSummary)) {
		  value = DrawableResources.settings_location;
	  } else if("container_chat".equalsIgnoreCase(titleSummary)) {
		  value = DrawableResources.settings_chat;
	  }
	  return value;
  }
  
  // Reports whether any corporate policy has something to show, and refresh uses it to decide the
  // corporate settings row. With a primary policy set it checks Wi-Fi, email and VPN states first,
  // then a second group of policy checks. Device mode makes the result true in every case.
  public boolean isAnyPolicyVisible() {
	  boolean isAnyPolicyActive = false;
	  DevicePolicies policySet =  application.getDeviceRegistry().getPrimaryState();
	  if(null != policySet ){
		  // Wi-Fi counts only when a Wi-Fi profile policy exists and credentials are required.
		  // Each email or VPN static check counts on its own.
		  if((policySet.getWifiProfilePolicy()!=null 
				  && PolicyCompliance.isWifiCredentialsRequired()) //wifi
				  || ExchangeConfig.isEmailConfigRelevant()
					|| ExchangeConfig.isEmailConfigInProgress() 
					|| ExchangeConfig.isEmailConfigSuccess() //email
					||  VpnPolicy2.hasRelevantProfile()
					|| VpnPolicy2.isVpnConfigInProgress() 
					|| VpnPolicy2.isVpnFullyConfigured() //vpn
					){
					isAnyPolicyActive = true;
				} else {
					/*Android Work policy*/
					CorporatePolicy abstractPolicy = policySet.getAndroidWorkPolicy();
					// The && operators bind tighter than ||. So the shared-user, owner and
					// work-policy VPN conditions form one group that must all hold, while each
					// later check (policy configured, generic email, exchange, kiosk, setup
					// policy, pending sync cert, CA cert) can make the result true alone.
					if (EnrollmentHelper.isPendingFirstSharedUser()
							&& DeviceUtils.isDeviceOrProfileOwner()
							&& abstractPolicy != null
							&& (abstractPolicy.hasUsableVpnProfile()
							|| abstractPolicy.hasVpnProfileInState()
							|| abstractPolicy.isVpnProfilesSynced())
							|| application.getDeviceRegistry().isPolicyConfigured()
							|| GenericEmailPolicy.isRelevant()
							|| ExchangeConfig.isEmailConfigInProgress()
							|| ExchangeConfig.isEmailConfigSuccess()
							|| KioskPolicy.isKioskPolicyRelevant()
							|| KnoxPolicy.isKnoxConfigured()
							|| CorporatePolicy.isActiveSyncCertPending()
							|| CorporatePolicy.isCaCertRelevant()){
						isAnyPolicyActive = true;
					}
				}
		  }
	  
		
		// This runs outside the null check, so device mode returns true even when no primary
		// policy set exists.
		if(application.getProfileProvider().getAccountInfo().isDeviceMode()) { /*device mode*/
			isAnyPolicyActive = true;
		}
		
		
	return isAnyPolicyActive;
}

// Returns the registry's UI parameter map unchanged.
@Override
public Map<String, ArrayList<UIPolicyParam>> getParamsA() {
    return application.getDeviceRegistry().getUIPolicyParams();
}

// Collects UI parameter lists per policy into a fresh map keyed by each policy's name or id. Every
// source is optional, and a list is added only when it is non-null and non-empty. A later put with
// an equal key replaces the earlier list.
@Override
public Map<String, ArrayList<UIPolicyParam>> getParamsB()
{
    Map<String, ArrayList<UIPolicyParam>> hashMap = new HashMap<String, ArrayList<UIPolicyParam>>();
    // The workplace policy's single UI parameter is wrapped in a one-element list under the
    // workplace policy name.
    UIPolicyParam uiParamList = (UIPolicyParam) application.getProfileProvider().getWorkplacePolicy().getUIPolicyParam(true);
    if (uiParamList != null)
    {
        ArrayList<UIPolicyParam> paramList = new ArrayList<UIPolicyParam>();
        paramList.add(uiParamList);
        hashMap.put(application.getProfileProvider().getWorkplacePolicyName(), paramList);
    }
    
    // Everything below needs a primary policy set. Without one, only the workplace entry can be
    // present.
    DevicePolicies policySet = application.getDeviceRegistry().getPrimaryState();
    if(policySet != null){
    	VpnPolicy2 vpnPolicy = policySet.getVpnPolicy();
    	if (vpnPolicy != null) {
    		ArrayList<UIPolicyParam> uiVpnPolicyParams = vpnPolicy.buildUIPolicyParams(true);
    		if(uiVpnPolicyParams!= null && uiVpnPolicyParams.size() > 0){
    			hashMap.put(vpnPolicy.policyName, uiVpnPolicyParams);
    		}
		} 
    	ExchangeConfig exchangeConfig = policySet.getExchangeActiveSyncPolicy();
	    	if(exchangeConfig != null) {
	    		ArrayList<UIPolicyParam> uiexchangeParams = exchangeConfig.getPolicyParams(true);
	    		if(uiexchangeParams != null && uiexchangeParams.size() > 0) {
	    			hashMap.put(exchangeConfig.profileId, uiexchangeParams);
	    		}
	    	}
    	GenericEmailPolicy genericEmailPolicy = policySet.getGenericEmailPolicy();
	    	if(genericEmailPolicy != null) {
	    		ArrayList<UIPolicyParam> uigenericParams = genericEmailPolicy.getPolicyParams(true);
	    		if(uigenericParams != null && uigenericParams.size() > 0) {
	    			hashMap.put(genericEmailPolicy.name,uigenericParams);
	    		}
	    	}
    	CertPolicy certPolicy = policySet.getCertificatesPolicy();
	    	if(certPolicy !=null){
	    		ArrayList<UIPolicyParam> uiCertParams = application.getDeviceRegistry().getCertPolicyParams(certPolicy, true);
	    		if(uiCertParams != null && uiCertParams.size() > 0) {
	    			hashMap.put(certPolicy.policyId,uiCertParams);
	    		}
	    	}
    	// Identity certificate parameters are stored under the fixed key "Identity Certificates
    	// Payload". This happens when the VPN policy has its certificate profile, or on API 17 and
    	// lower when a Wi-Fi certificate template is configured. If both hold, the second put
    	// writes the same list again.
    	if(certPolicy != null){
	    	ArrayList<UIPolicyParam> uiIdentityCertParams = application.getDeviceRegistry().getIdentityPolicyParams(certPolicy, true);
	    	if(uiIdentityCertParams != null && uiIdentityCertParams.size() > 0) {
	    		WifiProfiles wifiProfiles = policySet.getWifiProfilePolicy();
	    		if(vpnPolicy != null && vpnPolicy.hasArubaViaCertProfile()){
	    			hashMap.put("Identity Certificates Payload", uiIdentityCertParams);
	    		}
	    		
	    		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 && 
	    				wifiProfiles != null && wifiProfiles.isCertTemplateConfigured()) {
	    			hashMap.put("Identity Certificates Payload", uiIdentityCertParams);
				} 
	    	}
    	}
    	KioskPolicy kioskPolicy = policySet.getKioskModePolicy();
	    	if(kioskPolicy != null)
	    	{
	    		ArrayList<UIPolicyParam> uiKioskPolicyParams = kioskPolicy.listUiParams(true);
	    		if(uiKioskPolicyParams != null && uiKioskPolicyParams.size() > 0) {
	    			hashMap.put(kioskPolicy.name, uiKioskPolicyParams);
	    		}
	    	}
    	KnoxPolicy knoxPolicy = policySet.getKnoxSetupPolicy();
	    	if(knoxPolicy != null)
	    	{
	    		ArrayList<UIPolicyParam> uiKnoxPolicyParams = knoxPolicy.buildPolicyParams(true);
	    		if(uiKnoxPolicyParams != null && uiKnoxPolicyParams.size() > 0) {
	    			hashMap.put(knoxPolicy.source, uiKnoxPolicyParams);
	    		}
	    	}									
		KnoxEmailPolicy knoxEmailPolicy = policySet.getKnoxActiveSyncPolicy();
	    	if(knoxEmailPolicy !=null) {
	    		ArrayList<UIPolicyParam> uiKnoxEmailParams = knoxEmailPolicy.getPolicyParams(true);
	    		if(uiKnoxEmailParams != null && uiKnoxEmailParams.size() > 0) {
	    			hashMap.put(knoxEmailPolicy.policyName, uiKnoxEmailParams);
	    		}
	    	}
    	/* android work policy*/
    	CorporatePolicy abstractPolicy = policySet.getAndroidWorkPolicy();
    	// The three work-policy lists use fixed keys, and getProperties uses the same strings as
    	// values: "workConfigureActiveSyncAccount", "workConfigureCACertificates" and
    	// "workConfigureVpn".
    	if(abstractPolicy!=null)
    	{
    		ArrayList<UIPolicyParam>uiWorkEmailPolicyParams= abstractPolicy.getActiveSyncPolicyParams(true);
    		if(uiWorkEmailPolicyParams != null && uiWorkEmailPolicyParams.size() > 0) {
    			hashMap.put("workConfigureActiveSyncAccount", uiWorkEmailPolicyParams);
    		}
    	}
    	
    	if(abstractPolicy!=null)
    	{
    		ArrayList<UIPolicyParam>uiCaCertPolicyParams= abstractPolicy.getCaCertPolicyParams(true);
    		if(uiCaCertPolicyParams != null && uiCaCertPolicyParams.size() > 0) {
    			hashMap.put("workConfigureCACertificates", uiCaCertPolicyParams);
    		}
    	}
    	if(abstractPolicy!=null)
    	{
    		ArrayList<UIPolicyParam>uiWorkVpnPolicyParams= abstractPolicy.getVpnPolicyParams(true);
    		if(uiWorkVpnPolicyParams != null && uiWorkVpnPolicyParams.size() > 0) {
    			hashMap.put("workConfigureVpn", uiWorkVpnPolicyParams);
    		}
    	}
    }
	return hashMap;
}

// Delegates to the control service, passing the flag through unchanged.
@Override
public OOCUIParamList getParamList(boolean flag){
	return ControlApplication.getInstance().getControlService().getParamList(flag);
}



    // Asks the control service for the container policy state. refresh uses it to disable most
    // rows.
    public boolean isContainerPolicyActive()
    {
        return ControlApplication.getInstance().getControlService().isContainerPolicyActive();
    }
	
  // Returns the grouped device policy parameters from PolicyCompliance.
  @Override
  public Map<String,List<UIPolicyParam>> getGroupedParams(){
	 return PolicyCompliance.getDevicePolicyParams();
  }
  
  // Returns every record from the account service's message store.
  @Override
  public List<TaskRecord> getSettingGroups(){
	  return application.getAccountService().getMessageStore().getAll();
  }

  // Builds the ordered label/value rows of the device profile screen from preferences, system
  // services and policy state. Rows are appended in display order. Some rows are conditional: user
  // name, enterprise SDKs, Google account, background data, policy, persona policy, ownership and
  // data restrictions. Timestamps are formatted with the device's date and time formats joined by
  // a space, and a failed parse leaves that value empty.
  @Override
  public List<ProfileItem> getProfileItems() {
	  List<ProfileItem> profileItems = new ArrayList<ProfileItem>();
	  PreferenceStore2 prefs =  application.getAccountService().getPreferences();
	  profileItems.add(new ProfileItem(application.getString(StringResources.account_number), getDeviceSetting("BILLING_ID")));
	  
		
	  // The user name row appears on shared devices or when the data policy allows showing it. A
	  // shared device without a user shows the "not available" text, and an empty name drops the
	  // row.
	  if(EnrollmentHelper.isSharedDevice() || (ControlApplication.getInstance().getDataPolicy().isUserNameShown()) ) 
	  {
		  String maas360UserName;
		  if(EnrollmentHelper.isSharedDeviceWithoutUser())
		  {
			  maas360UserName = application.getString(StringResources.not_available);
		  }
		  else
		  {
			  maas360UserName = DeviceUtils.getUsername();
		  }
		  
		if(!TextUtils.isEmpty(maas360UserName)){
			profileItems.add(new ProfileItem(application.getString(StringResources.user_name),  maas360UserName));
		}
	  }
	  
	  profileItems.add(new ProfileItem(application.getString(StringResources.device_name), getDeviceSetting("DeviceName")));
	  profileItems.add(new ProfileItem(String.format(application.getString(StringResources.maas360_device_id), application.getString(StringResources.app_name)), getDeviceSetting("CSN")));

	  profileItems.add(new ProfileItem(application.getString(StringResources.maas360_app_label), 
			  String.format(application.getString(StringResources.appnamefordisplay), application.getString(StringResources.appname_label_for_upload))));
	  // The version row and the workplace apps row carry click listeners built with this instance.
	  profileItems.add(new ProfileItem(application.getString(StringResources.app_version), DeviceUtils.getAppVersionWithCode(), new DebugToggleClickListener(this)));
      profileItems.add(new ProfileItem(application.getString( StringResources.workplace_apps), application.getString(StringResources.workplace_apps_details), new WorkplaceAppsClickListener(this)));
      String uuidinfo = application.getClock().getEnterpriseSdkInfo();
      if(DeviceUtils.isNotEmpty(uuidinfo)) 
      {
    	  profileItems.add(new ProfileItem(application.getString(StringResources.enterprise_sdks), uuidinfo));
      }
      
      // Only the first account of type "com.google" is shown, with surrounding whitespace trimmed.
      AccountManager accountManager = (AccountManager) application.getSystemService(Context.ACCOUNT_SERVICE);
      Account accounts[] = accountManager.getAccountsByType("com.google");

      if (accounts != null && accounts.length > 0) {
          Account account = accounts[0];
          profileItems.add(new ProfileItem(application.getString(StringResources.primary_google_account), account.name.trim()));
      }
      
	  /* C2DM Registration status */
      String C2DMId = prefs.getString("DeviceNotificationId");
      String C2DMEnabled = prefs.getString("C2DMEnabled");
      // Push is treated as enabled unless the stored flag is "false" in any case, so a missing or
      // empty flag counts as enabled.
      boolean isC2DMEnabled = true;
      
      if(DeviceUtils.isNotEmpty(C2DMEnabled) && C2DMEnabled.equalsIgnoreCase("false")) {
      	isC2DMEnabled = false;
      }
      
      String registrationStatus ;
      // Registration shows yes only when a notification id is stored and push is enabled. The flag
      // is then reset to match the yes/no result for the status row below.
      if(DeviceUtils.isNotEmpty(C2DMId) && isC2DMEnabled) {
    	  registrationStatus = application.getResources().getString(StringResources.yes);
    	  isC2DMEnabled = true;
      } else {
    	  registrationStatus = application.getResources().getString(StringResources.no);
    	  isC2DMEnabled = false;
      }
      
      String pushServerAPI = prefs.getString("pushNotification.type");
      
      String notificationType;

      // The push type is matched case-insensitively, and any other value, including none, is
      // labelled as GCM.
      if("MQTT".equalsIgnoreCase(pushServerAPI)){
    	  notificationType = application.getString(StringResources.notification_type_mqtt);
      } else if("GCM".equalsIgnoreCase(pushServerAPI)){
    	  notificationType = application.getString(StringResources.notification_type_gcm);
      } else if("ADM".equalsIgnoreCase(pushServerAPI)){
    	  notificationType = application.getString(StringResources.notification_type_adm);
      } else {
    	  /* by default assuming its a GCM server */
    	  notificationType = application.getString(StringResources.notification_type_gcm);
      }	      

      profileItems.add(new ProfileItem(String.format(application.getString( StringResources.gcm_registered), notificationType), registrationStatus));
  
	 
      /* Google C2DM  status */
      String configuredStatus1 = application.getResources().getString(StringResources.disabled);
      ConnectivityManager cm = (ConnectivityManager)application.getSystemService(Context.CONNECTIVITY_SERVICE);
      // This status is enabled only when registration was yes and the system background data
      // setting is on.
      if(isC2DMEnabled && cm.getBackgroundDataSetting()) {
    	  configuredStatus1 = application.getResources().getString(StringResources.enabled);
      } 
      
      profileItems.add(new ProfileItem(application.getString(StringResources.google_c2dm), configuredStatus1));
      
	  /* android background sync setting */
      String configuredStatus = application.getResources().getString(StringResources.disabled);
	  if(cm.getBackgroundDataSetting()){
	  	configuredStatus = application.getResources().getString(StringResources.enabled);
	  }
	  
	  // The background data row appears only below API 14 and only when an app policy exists. It
	  // is clickable only when the app policy's replacement map exists and does not contain
	  // "Native Settings".
	  DevicePolicies policySet = application.getDeviceRegistry().getPrimaryState();
	  if(null != policySet && null != policySet.getAppPolicy()) {
		  if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			  Map<String,String> replaceList = policySet.getAppPolicy().getSettingsReplacements();
			  boolean showClickListener = false;

			  if(null != replaceList && !replaceList.containsValue("Native Settings")) {
				  showClickListener = true;
			  }

			  if(showClickListener) {
				  profileItems.add(new ProfileItem(application.getString(StringResources.background_data), configuredStatus, new SyncSettingsClickListener(this)));
			  } else {
				  profileItems.add(new ProfileItem(application.getString(StringResources.background_data), configuredStatus));
			  }
		  }
	  }
	  
	  String timeStr = "";
      // When no registration time is stored, the upgrade time is used instead and saved as the
      // registration time, so later calls find it directly.
      String regDate = prefs.getString("REGISTRATION_TIME");
      String upgradeDate;
      
      /* for upgrades requirement */
      if(DeviceUtils.isNullOrEmpty(regDate) && DeviceUtils.isNotEmpty(upgradeDate = prefs.getString("dbUpgradeTime"))){
      	regDate = upgradeDate;
      	prefs.updateString("REGISTRATION_TIME", regDate);
      }
      
      if(regDate != null && !regDate.equals(""))
      {
       	try {
	    		// The stored text is parsed by DeviceUtils.parseTimestamp. Any exception leaves
	    		// the installed date as an empty string.
	    		Timestamp timestamp = DeviceUtils.parseTimestamp(regDate);
	        	Date textDate = new Date(timestamp.getTime());
	        	java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(application);
	        	java.text.DateFormat tFormat = android.text.format.DateFormat.getTimeFormat(application);
	        	timeStr = dateFormat.format(textDate) + " "+ tFormat.format(textDate);
	        } catch (Exception se){
	        	Logger3.error(LOG_TAG, se);
	        }
      }
      
      profileItems.add(new ProfileItem(application.getString(StringResources.installed_date), timeStr));
	  
      String lastReportDate = "";
      try {
    	long heartBeatTime = prefs.getLong("LAST_HEART_BEAT_TIME");
    	// The stored heartbeat is epoch milliseconds. A value equal to this constant leaves the
    	// last reported text empty.
    	if(-1111111111L != heartBeatTime) {
	    	Timestamp timestamp = new Timestamp(heartBeatTime);
	    	Date textDate = new Date(timestamp.getTime());
	    	java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(application);
	    	java.text.DateFormat tFormat = android.text.format.DateFormat.getTimeFormat(application);
	    	lastReportDate = dateFormat.format(textDate) + " "+ tFormat.format(textDate);
    	}
     	} catch(Exception se){
        	Logger3.error(LOG_TAG, se);
        }
      profileItems.add(new ProfileItem(application.getString(StringResources.last_reported), lastReportDate));  
      
	  /** Last Upload Time  **/
	  String lastUploadTime = "";
 	       
      try {
    	  // Last upload time uses the same parse-and-format steps. A missing value or failed parse
    	  // gives an empty value.
    	  String lastData=getDeviceSetting("LAST_DATA_UPLOAD_TIME");
    	  if (DeviceUtils.isNotEmpty(lastData)) {
   	  	  	Timestamp timestamp = DeviceUtils.parseTimestamp(lastData);
		    Date date = new java.util.Date(timestamp.getTime());
		    java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(application);
	    	java.text.DateFormat tFormat = android.text.format.DateFormat.getTimeFormat(application);
	    	lastUploadTime = dateFormat.format(date) + " "+ tFormat.format(date);
   	  	  }
        } catch(Exception se){
        	Logger3.error(LOG_TAG, se);
        }
      profileItems.add(new ProfileItem(application.getString(StringResources.last_upload_date), lastUploadTime));   
      
      // In MDM mode a policy row is always added, empty unless a policy is applied. The name comes
      // from preferences, falling back to the policy set's own name and version.
      if(EnrollmentHelper.isMdmMode()) {
	      String policySetName="";
	      if(application.getDeviceRegistry().isPolicyApplied()){
	    	  String policyName = TextDecoder.decode(prefs.getString("PolicySetName"));
	          String policyVersion = prefs.getString("PolicyVersion");
	          if (TextUtils.isEmpty(policyName) && !TextUtils.isEmpty(policySet.getName())) {
	              policyName = policySet.getName();
	              policyVersion = policySet.getVersion();
	              policySetName = policyName;
	          }
	          // Example: name "Corp" and version "3" give "Corp (ver 3)". A stored update time
	          // then adds a second line with the formatted date and time.
	          if (!TextUtils.isEmpty(policyVersion) && !TextUtils.isEmpty(policyName)) {
	              policySetName = policyName + " (ver " + policyVersion + ")";
	          }
	          String lastPolicyUpdateTime = prefs.getString("LastPolicyUpdateTime");
	          if (DeviceUtils.isNotEmpty(lastPolicyUpdateTime)) {
	              Timestamp timestamp = DeviceUtils.parseTimestamp(lastPolicyUpdateTime);
	              Date textDate2 = new Date(timestamp.getTime());
	              java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(application);
	              java.text.DateFormat tFormat = android.text.format.DateFormat.getTimeFormat(application);
	              lastPolicyUpdateTime = dateFormat.format(textDate2) + " " + tFormat.format(textDate2);
	              policySetName += "\n" + lastPolicyUpdateTime;
	          }
	      }
			  
	    profileItems.add(new ProfileItem(application.getString(StringResources.policy), policySetName));
      }
      // The persona policy row shows the stored name, or an empty string if none. It adds " (ver
      // N)" only when both name and version exist.
      if(ContainerContext.getInstance().getStatusHandler().getPersonaSettings().isEnabled()) {
          String name = TextDecoder.decode(prefs.getString("policy.persona.name"));
          String version = prefs.getString("policy.persona.version");
          String lastPersonaPolicyUpdateTime = ContainerContext.getInstance().getStatusHandler().getActivationTime();

          if (DeviceUtils.isNullOrEmpty(name)) {
              name = "";
          }

          if (!DeviceUtils.isNullOrEmpty(version) && !DeviceUtils.isNullOrEmpty(name)) {
              name += " (ver " + version + ")";
          }

          if (DeviceUtils.isNotEmpty(lastPersonaPolicyUpdateTime)) {
              Calendar c = Calendar.getInstance();
              // The activation time must be decimal epoch milliseconds, since Long.valueOf throws
              // for any other text.
              c.setTimeInMillis(java.lang.Long.valueOf(lastPersonaPolicyUpdateTime));
              Date dateFromEpoch = c.getTime();

              java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(application);
              java.text.DateFormat tFormat = android.text.format.DateFormat.getTimeFormat(application);

              lastPersonaPolicyUpdateTime = dateFormat.format(dateFromEpoch) + " " + tFormat.format(dateFromEpoch);
              name += "\n" + lastPersonaPolicyUpdateTime;
          }

          profileItems.add(new ProfileItem(application.getString(StringResources.persona_policy), name));
      }
      
      String isDeviceOwnershipEnabled = prefs.getString("EnableDeviceOwnershipEndusers");
      String ownership =prefs.getString("Ownership");
      
      // The ownership row appears only when the end-user ownership preference is "yes" in any
      // case. Its text defaults to "not specified", which also covers an empty value or "unknown".
      if(DeviceUtils.isNotEmpty(isDeviceOwnershipEnabled) && isDeviceOwnershipEnabled.equalsIgnoreCase("yes")) {
    	  String ownershipTxt =  "";
    	  ownershipTxt += application.getResources().getString(StringResources.not_specified);
    	  if(DeviceUtils.isNotEmpty(ownership) && !ownership.toLowerCase().equals("Unknown".toLowerCase()))
    	  {
    		  // The order of checks matters. "Corporate Third Party" and "Corporate Shared" are
    		  // tested before the general "contains corporate" test, which would otherwise claim
    		  // them. For example, " Corporate Shared " matches the shared text after trimming. An
    		  // unmatched value such as "Personal" keeps "not specified".
    		  if(ownership.toLowerCase().trim().equals("Corporate Third Party".toLowerCase()))
    	    	  {
    	    		  ownershipTxt = application.getResources().getString(StringResources.ownership_corporateThirdParty);
    	    	 
    	    	  }
    	    	  else if(ownership.toLowerCase().trim().equals("Corporate Shared".toLowerCase()))
    	    	  {
    	    		  ownershipTxt=  application.getResources().getString(StringResources.device_ownership_corporate_shared);
    	    	 
    	    	  }
    	    	  else if(ownership.toLowerCase().contains("Corporate".toLowerCase()))
    	    	  {
    	    		  ownershipTxt = application.getResources().getString(StringResources.device_ownership_corporate);
    	    		  
    	    	  }
    	    	  else if(ownership.toLowerCase().trim().equals("Employee Owned".toLowerCase()))
    	    	  {
    	    		  ownershipTxt = application.getResources().getString(StringResources.device_ownership_employee);
    	    		  
    	    	  }
    	    	 
    	  }
    	  profileItems.add(new ProfileItem(application.getString(StringResources.device_owner), ownershipTxt));
      }
      
      // The restriction texts are joined with ", " in the order location, network, app info. For
      // example, location and app info restricted gives "<location>, <app info>". The row is added
      // only if the joined text is non-empty.
      if(application.getDeviceRegistry().getPiiRestrictions().isAnyRestricted()){
    	  String restrictionString = "";
    	  if(application.getDeviceRegistry().getPiiRestrictions().isLocationRestricted()){
			restrictionString+=application.getResources().getString(StringResources.piiLocationRestricted);
    	  }
		  if(application.getDeviceRegistry().getPiiRestrictions().isNetworkRestricted()){
				if(DeviceUtils.isNotEmpty(restrictionString))
					restrictionString += ", ";
				restrictionString +=application.getResources().getString(StringResources.piiNetworkRestricted);
		  }
		  if(application.getDeviceRegistry().getPiiRestrictions().isAppInfoRestricted()){
			  if(DeviceUtils.isNotEmpty(restrictionString))
				  restrictionString += ", ";
			  restrictionString+=application.getResources().getString(StringResources.piiAppInfoRestricted);
		  }
		  if(DeviceUtils.isNotEmpty(restrictionString)){
			  profileItems.add(new ProfileItem(application.getString(
		    		  StringResources.piiRestricted), restrictionString));
		  }
      }
	  return profileItems;
  }
  
  // Returns the string produced by MdmActionHandler.requestCoreAttributes(false).
  @Override
  public String getDeviceId() {
	  return MdmActionHandler.requestCoreAttributes(false);
  }
  
  // Returns the string produced by MdmActionHandler.applyDeviceActions().
  @Override
  public String getDeviceName(){
	  return MdmActionHandler.applyDeviceActions();
  }
  
  // Returns support contact details, with the email or name as the pair's name and the phone as
  // its value. Branded values take precedence. If either branded value is present, the stored
  // "supportInformation" text is not parsed at all, so a branded email alone leaves the value
  // unset.
  @Override
  public NameValuePair2 getProfile()
  {
	  NameValuePair2 supportInfo = new NameValuePair2();
	  String supportContactEmail = ContainerItem.getLauncherBackgroundType("supportContactEmail");
	  String supportContactNumber = ContainerItem.getLauncherBackgroundType("supportContactNumber");
	  boolean fetchSupportInfo = true;
	  if(!TextUtils.isEmpty(supportContactEmail)) {
		  fetchSupportInfo = false;
		  supportInfo.setName(supportContactEmail);
	  }
	  
	  if(!TextUtils.isEmpty(supportContactNumber)) {
		  fetchSupportInfo = false;
		  supportInfo.setValue(supportContactNumber);
	  }
	  
	  // With no branded values, the stored text is parsed. A null or empty string leaves both
	  // fields unset.
	  if(fetchSupportInfo){
		  PreferenceStore2 prefs =  application.getAccountService().getPreferences();
		  String contactString = prefs.getString("supportInformation");
		  parseSupportInfo(contactString,supportInfo);
	  }
	  
	  return supportInfo;
  }
  
  // Sends the UI to the settings entry keyed by filterString, passed in a bundle as
  // "container_key". If the delegator screen is current and can finish, it gets an in-process
  // message. Otherwise, when screenRemaining is true, a fresh delegator activity is started in a
  // cleared new task. When screenRemaining is false and no message was sent, nothing happens.
  @Override
  public void applyFilter(String filterString, boolean screenRemaining) {
	  UIHandler uiHandler = application.getUiHandler();
	  Bundle argsBundle = new Bundle();
	  argsBundle.putString("container_key",filterString);
	  // The current handler is matched by comparing its reported name with the class name of
	  // DelegatorActivity.DelegatorHandler.
	  if(uiHandler!=null && uiHandler.getName2().equals(DelegatorActivity.DelegatorHandler.class.getName())){
		  FinishableScreen fragment = (FinishableScreen)uiHandler.getActivity();
		  if(fragment!=null && fragment.canFinish()) {
			  Logger3.debug(LOG_TAG, "Sending NAVIGATE_DIRECT message to Deligator Handler with title key:"+filterString);
				Message message = new Message();
				message.setData(argsBundle);
				// Message code 1 with the bundle is handled by the delegator handler, which the
				// log line calls NAVIGATE_DIRECT.
				message.what = 1;
				uiHandler.sendMessage(message);
		  }else if(screenRemaining){
			  Logger3.debug(LOG_TAG, "Launching Summary Fragment activity with title key:",filterString);
			  if(fragment!=null) fragment.finish();
			  Intent intent = new Intent(application, DelegatorActivity.class);
				intent.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
				intent.putExtra("EXTRA_FRAGMENT_BUNDLE", argsBundle);
				// NEW_TASK is needed because the start comes from the application context rather
				// than an activity. CLEAR_TASK removes any activities already in that task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				application.getApplicationContext().startActivity(intent);
		  }
	  }else if(screenRemaining){
		  Logger3.debug(LOG_TAG, "Launching Summary Fragment activity with title key:",filterString);
		  Intent intent = new Intent(application, DelegatorActivity.class);
			intent.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
			intent.putExtra("EXTRA_FRAGMENT_BUNDLE", argsBundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			application.getApplicationContext().startActivity(intent);
	  }

  }
  
  // Builds a map from display label to the policy name, or work key, behind it, for each enabled
  // policy that currently has something in effect. Labels come from fixed strings, except the
  // app-named Email and Chat labels. After the loop, the DLP and chat entries are also derived
  // from the container status handler, whether or not a policy set exists.
  @Override
  public Map<String,String> getProperties() {
	Map<String,String> restrictions = new HashMap<String,String>();
	DevicePolicies policySet = application.getDeviceRegistry().getPrimaryState();
	if(null != policySet){
			// Each enabled policy name is matched against fixed strings. Each matched branch adds
			// at most one entry, except the work policy, which can add up to three.
			for(String policy :  policySet.getEnabledPolicyNames()) {
				if(policy.equals("APN Policy")){
					ApnEnforcer apnPolicy = policySet.getApnPolicy();
					if(apnPolicy != null && apnPolicy.hasApns())
						restrictions.put("APN", policy);
				} else if (policy.equals("Generic Email Policy")){
					GenericEmailPolicy emailPolicy = policySet.getGenericEmailPolicy();
					if(null != emailPolicy  && emailPolicy.hasCredentials()){
						if(GenericEmailPolicy.isRelevant()
								|| ExchangeConfig.isEmailConfigInProgress() 
								|| ExchangeConfig.isEmailConfigSuccess()){
					    	restrictions.put("Email", policy);
						}
					}
				} else if(policy.equals("Exchange Active Sync")) {
					ExchangeConfig exchangeConfig = policySet.getExchangeActiveSyncPolicy();
				    if(exchangeConfig != null && exchangeConfig.hasConfig()){
				    	if(ExchangeConfig.isEmailConfigSuccess() 
				    			|| ExchangeConfig.isEmailConfigInProgress())	{
				    		restrictions.put("Exchange Account", policy);
				    	}
				    }
				 } else if (policy.equals("Wallpapers")){
					WallpaperPolicy wallpaperPolicy = policySet.getWallpaperPolicy();
					if(wallpaperPolicy != null && wallpaperPolicy.hasWallpaperUrl())
                   		restrictions.put("Wallpaper", policy);
				} else if (policy.equals("Bookmark Settings")) {
					BookmarkSettings bookmarkSettings = policySet.getBookmarkSettings();
					if(bookmarkSettings != null && bookmarkSettings.isBookmarkProfileAvailable()){
						restrictions.put("Web Shortcuts", policy);
					}
				} else if (policy.equals("Wifi Profile Policy")){
					WifiProfiles wifi = policySet.getWifiProfilePolicy();
					if(wifi != null && wifi.hasAnyProfiles())
						restrictions.put("Wi-Fi", policy);
				} else if (policy.equals("VPN Profiles")){
					VpnPolicy2 vpn = policySet.getVpnPolicy();
					if(vpn != null && vpn.hasDeployableProfiles()
									&& (VpnPolicy2.hasRelevantProfile()
											|| VpnPolicy2.isVpnConfigInProgress() 
											|| VpnPolicy2.isVpnFullyConfigured()))
							restrictions.put("VPN", policy);
				} else if (policy.equals("Kiosk Mode Policy")){
					KioskPolicy kioskPolicy = policySet.getKioskModePolicy();
					if(kioskPolicy != null)
						restrictions.put("Kiosk Mode", policy);
					
				} else if (policy.equals("Certificates Payload")){
					// Certificates are skipped when the session equals
					// DeviceManufacturer.STANDARD. Otherwise the label is added if identity certs
					// exist or any listed certificate reports installed, and the loop stops at the
					// first installed one.
					if(application.getSession() != DeviceManufacturer.STANDARD)
					{
						CertPolicy certPolicy = policySet.getCertificatesPolicy();
						if(certPolicy != null) {
							Map<String, String> certsWithContent = certPolicy.getIdentityCerts();
							if(certsWithContent!= null && certsWithContent.size() > 0){
								restrictions.put("Certificates", policy);
							}
							Map<String, CertInfo> certs = certPolicy.getCertificates();
							Iterator<String> iterator = certs.keySet().iterator();
							while(iterator.hasNext())
							{
								if(certPolicy.isInstalled(certs.get(iterator.next())))
								{
									restrictions.put("Certificates", policy);
									break;
								}
							}
						}
							
					}
				} else if (policy.equals("KNOX Setup Policy")){
					// This label depends only on the application being online, not on the policy's
					// contents.
					if(application.isOnline())
					{
						restrictions.put("Knox", policy);
					}
				} else if (policy.equals("Lockscreen Policy")){
					if(application.isManaged())
						restrictions.put("Lock Screen", policy);
				} else if ("Android Work Policy".equals(policy)) {
                    // Each work-policy entry has its own condition. CA certs need relevance. Mail
                    // needs a pending sync cert and a successful work mail configuration. VPN
                    // needs a profile in state or synced profiles.
                    CorporatePolicy workPolicy = policySet.getAndroidWorkPolicy();
                    if (workPolicy != null
                            && CorporatePolicy.isCaCertRelevant()) {
                        restrictions.put("Work Profile Certificates", "workConfigureCACertificates");
                    }
                    if(workPolicy != null
                             && CorporatePolicy.isActiveSyncCertPending()){
                    	   	ConfigStatus configstatus = application.getSyncScheduler().getWorkMailConfigStatus();
                        if(ConfigStatus.CONFIGURATION_SUCCESS.equals(configstatus)){
                       	 	 restrictions.put("Work Mail", "workConfigureActiveSyncAccount");
                        }
                    }
                    if(workPolicy != null && 
                    		(workPolicy.hasVpnProfileInState() 
                    			|| workPolicy.isVpnProfilesSynced())) {
                    	restrictions.put("Work Profile VPN", "workConfigureVpn");
                    }
                }
				// This is a separate if, not part of the else-if chain, so it is checked for every
				// policy name. It adds the app-named Email label only in device mode, with the DLP
				// policy active or failed.
				if(policy.equals("Enterprise DLP policy") && application.getProfileProvider().getAccountInfo().isDeviceMode()){
					DlpPolicy dlpPolicy = policySet.getDlpPolicy();
					if(null != dlpPolicy && (dlpPolicy.isDlpPolicyActive() || dlpPolicy.isDlpPolicyFailed())){
						restrictions.put(String.format("%s Email",application.getResources().getString(StringResources.app_name)), policy);
					}
				}
			}
	}
	
	// These checks run after the policy loop. The Email label written here replaces the value of
	// any identical key set inside the loop.
	AppSettings statusHandler = ContainerContext.getInstance().getStatusHandler();

	int emailExchangeStatus =  statusHandler.getEmailSettings().getExchangeStatus();

	// The DLP label is added when DLP is enabled and the email exchange status is 3 or 1.
	if(statusHandler.getDlpSettings().isEnabled() && (emailExchangeStatus == 3 || emailExchangeStatus == 1)){
		restrictions.put(String.format("%s Email",application.getResources().getString(StringResources.app_name)), "Enterprise DLP policy");
	}

	// The chat label is added when chat is enabled and the stored chat configuration status is 0.
	if(statusHandler.getChatSettings().isChatEnabled() && application.getAccountService().getPreferences().getIntValue("CHAT_CONFIGURATION_STATUS") == 0){
		restrictions.put(String.format("%s Chat",application.getResources().getString(StringResources.app_name)), "maas360securechat");
	}
	
	return restrictions;
}

    // Reads a string preference by key from the account service's preference store.
    private String getDeviceSetting(String key)
    {
        return application.getAccountService().getPreferences().getString(key);
    }

    // Reads an int preference by key from the same store.
    private int getDeviceIntSetting(String key)
    {
        return application.getAccountService().getPreferences().getIntValue(key);
    }

    
    // Lists the passcode and secure-app policy facts as label/value pairs. The three passcode
    // details (minimum length, quality, lock timeout) appear only while a password is enforced,
    // and minimum length can be hidden on its own. The four yes/no rows after them are always
    // added.
    @Override
    public List<PolicyItem> getPolicyItems()
    {
		DeviceState prefs =  ControlApplication.getInstance().getProfileProvider();
		List<PolicyItem> policyItems = new ArrayList<PolicyItem>();
		
		// The minimum length and lock timeout are shown as plain numbers via String.valueOf, with
		// no units added.
		if(prefs.getEncryptionSettings().isEnforcePassword()) {
			if(!prefs.getEncryptionSettings().isMinimumLengthHidden())
			{
				int minPasscodeLen = prefs.getEncryptionSettings().getMinLength();
				policyItems.add(new PolicyItem(application.getString(StringResources.minimum_passcode_length), String.valueOf(minPasscodeLen)));
			}
			
			String passcodeReq = prefs.getEncryptionSettings().getPasscodeQuality();
			policyItems.add(new PolicyItem(application.getString(StringResources.passcode_quality_type), passcodeReq));
			
		    int idleTimeGrace = prefs.getEncryptionSettings().getLockTimeout();
            policyItems.add(new PolicyItem(application.getString(StringResources.idle_time_for_auto_lock), String.valueOf(idleTimeGrace)));	
        }
		        
        // Each yes/no title is a format string filled with the app name. The value reuses one
        // variable set anew for each row.
        String title = String.format(application.getString(StringResources.enforced_passcode_on_workplace), application.getString(StringResources.app_name));
		String value = prefs.getEncryptionSettings().isEnforced() ? application.getString(StringResources.yes) : application.getString(StringResources.no);
		policyItems.add(new PolicyItem(title, value));
        
        title = String.format(application.getString(StringResources.disabled_screenshots), application.getString(StringResources.app_name));
		if(prefs.getCopyPasteChecker().isScreenshotDisabled()){
			value = application.getString(StringResources.yes);
		} else {
			value = application.getString(StringResources.no);
		}
		policyItems.add(new PolicyItem(title,value));
	
		title = String.format(application.getString(StringResources.enforced_secure_browser), application.getString(StringResources.app_name));
		if(prefs.getAccountInfo().isSecureBrowserEnforced()){
			value = application.getString(StringResources.yes);
		} else {
			value = application.getString(StringResources.no);
		}
		policyItems.add(new PolicyItem(title,value));
		
		title = String.format(application.getString(StringResources.enforced_secure_viewer), application.getString(StringResources.app_name));
		if(prefs.getAccountInfo().isSecureViewerEnforced()){
			value = application.getString(StringResources.yes);
		} else {
			value = application.getString(StringResources.no);
		}
		policyItems.add(new PolicyItem(title,value));

		return policyItems;
    }
        
	// Pairs each registered client package that is installed with its stored "sdkVersion". A
	// package the lookup cannot find is logged and skipped, and the loop moves on.
	@Override
	public List<PackageInfoHolder> getCertificates()
	{
		List<PackageInfoHolder> certificateList = new ArrayList<PackageInfoHolder>();
		List<ContentValues> values =  application.getAccountService().getAppRegistry().getClientPackages();
		
			if(null != values){
				String pkgName = null;
				Iterator<ContentValues> iterator = values.iterator();
				while (iterator.hasNext()) {
					ContentValues clientValues = iterator.next();
					// pkgName is kept outside the try so the catch can log which package was
					// missing.
					try {
						pkgName = clientValues.getAsString("clientPackageName");
						PackageInfo packageInfo = application.getAccountProvider().requirePackageInfo(pkgName);
						if (null != packageInfo)
							certificateList.add(new PackageInfoHolder(packageInfo, clientValues.getAsInteger("sdkVersion").intValue()));
					} catch (PackageManager.NameNotFoundException e) {
						// Package is not installed on the device.Skip this and move to next iteration
						Logger3.debug(LOG_TAG, pkgName, " not found on device");
					}
				}
			}
			return certificateList;
	}
	

	// Returns package info for the companion packages derived from this app's package name, plus
	// one fixed kiosk package. Seven names are tried in order, and any that are not installed are
	// logged and left out.
	@Override
	public List<PackageInfo> getInstalledPackages() {
		List<PackageInfo> packageInfos = new ArrayList<PackageInfo>();
		List<String> packageNames = new ArrayList<String>();
		String deviceKey = application.getPackageName();
		packageNames.add(MaaS360AppUtils.getDocsPackage(deviceKey));
		packageNames.add(MaaS360AppUtils.getPimPackage(deviceKey));
		packageNames.add(MaaS360AppUtils.getSecureBrowserPackage(deviceKey));
		packageNames.add(MaaS360AppUtils.getSecureViewerPackage(deviceKey));
		packageNames.add(MaaS360AppUtils.getSecureEditorPackage(deviceKey));
		packageNames.add(MaaS360AppUtils.getKioskLenovoPackage());
		packageNames.add(MaaS360AppUtils.getSecureChatPackage(deviceKey));
         
		Iterator<String> packageNamesIterator = packageNames.iterator();
        while (packageNamesIterator.hasNext())
        {
	        String thisName = packageNamesIterator.next();
	        try {
				PackageInfo iPackage = application.getAccountProvider().requirePackageInfo(thisName);
	            if (null != iPackage) {
					packageInfos.add(iPackage);
				}
	        }
	        catch (PackageManager.NameNotFoundException localNameNotFoundException) {
	        	Logger3.debug(LOG_TAG, thisName, " not found on device");
	        }
        }

		return packageInfos;
	}

	// Returns true as soon as any one name from getAllPackageNames is installed. It returns false
	// when none is or the list is empty.
	@Override
	public boolean isCompliant() {

		ControlApplication app = ControlApplication.getInstance();
        List<String> PackageNames = MaaS360AppUtils.getAllPackageNames(app.getPackageName());
        boolean isAppInstalled = false;
        for (String thisName : PackageNames)
        {
            if (app.getAccountProvider().isInstalled(thisName))
            {
                isAppInstalled = true;
                break;
            }
        }
        Logger3.info(LOG_TAG, "First Party Apps Installed returned as: " + isAppInstalled);

		return isAppInstalled;
	}

	// Lists, in getAllPackageNames order, a PackageItem for every one of those packages currently
	// installed.
	@Override
	public List<PackageItem> getRestrictions()
	{

		ControlApplication app = ControlApplication.getInstance(); 
		List<PackageItem> packageItems = new ArrayList<PackageItem>();

		List<String> packageNames = MaaS360AppUtils.getAllPackageNames(app.getPackageName());
		
        for (int j = 0; j < packageNames.size(); j++)
        {
        	String packageName = packageNames.get(j);
        	if(MaaS360AppUtils.isPackageInstalled(app, packageName)) {
        		packageItems.add(new PackageItem(packageName));	
			}
        }
		return packageItems;
	}
	
	// Reads the name from between the first and last "&quot;", and the phone from everything after
	// "Phone:". Both markers are 6 characters long. Example: "&quot;Help Desk&quot; Phone: 555"
	// gives name "Help Desk" and value " 555", leading space kept.
	private void parseSupportInfo(String contactString, NameValuePair2 supportInfo) {
		if (contactString != null && !TextUtils.isEmpty(contactString)) {
			int first_index = contactString.indexOf("&quot;");
			int last_index = contactString.lastIndexOf("&quot;");
			// When the text contains a single "&quot;", first and last index are equal, so the
			// start passed to subSequence is past the end and subSequence throws.
			if (first_index != -1 && last_index != -1) {
				String name = (String) contactString.subSequence(first_index + 6,
						last_index);
				supportInfo.setName(name);
			}
			// This search is independent of the name search, so the phone can be set even when no
			// quoted name is found.
			first_index = contactString.indexOf("Phone:");
			if (first_index != -1) {
				supportInfo.setValue(contactString.substring(first_index + 6,
						contactString.length()));
			}
		}
	}


}
