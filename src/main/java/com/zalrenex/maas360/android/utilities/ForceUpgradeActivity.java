/*
 * Shows an upgrade prompt whose HTML comes Base64-encoded in the launching intent. It also has a
 * button that opens this app's store page and, when the prompt may be dismissed, a spinner for
 * postponing the next prompt. Intent extras decide whether back closes it and whether postpone
 * choices are in days or hours; loadUpgradeMessage reads them on create and again for each new
 * intent. The static helpers give other classes the interval tables and the mode, plus a way to
 * save the chosen interval and check time in private shared preferences.
 */
package com.zalrenex.maas360.android.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import unnamed.LayoutResourceIds;
import unnamed.Logger3;
import unnamed.PostponeResourceIds;
import unnamed.StringResourceIds;
import unnamed.UpgradeResourceIds;
import unnamed.UpgradeSelectionListener;

/**
 * Forced Upgrade Activity is used when a new version of the application is detected
 *
 */
public class ForceUpgradeActivity extends Activity  {
	
	private WebView messageWebView;
	/**
	 * Read from ALLOW_CANCEL; it governs back and the spinner, and is also set when no store app
	 * is found so back can close the prompt.
	 */
	private boolean allowCancel = true;
	private boolean pureSoftBlockMode = false;
	private Button playStoreButton;
	private boolean showSpinner = false;
	private Spinner promptSpinner;
	// -1, 1 day, 3 days, 1 week in milliseconds
	private static long[] dayIntervals = {-1L, 86400000L, 259200000L, 604800000L};
	// -1, 3 hours, 6 hours, 12 hours in milliseconds
	private static long[] hourIntervals = {-1L, 10800000L, 21600000L, 43200000L};
	private static String tag = ForceUpgradeActivity.class.getSimpleName();
	
	/**
	 * Returns the array itself, not a copy, so a caller writing into it changes it for every user.
	 */
	public static long[] getDayIntervals(){
		return dayIntervals;
	}
	
	public static long[] getHourIntervals(){
		return hourIntervals;
	}
	
	public static boolean isPureSoftBlockMode (ForceUpgradeActivity activity){
		return activity.pureSoftBlockMode;
	}
	
	/**
	 * Static entry point to the private savePromptState for code that holds this activity.
	 */
	public static void saveUpgradeState(ForceUpgradeActivity activity, long promptInterval, long lastCheckTime) {
    	activity.savePromptState(promptInterval, lastCheckTime);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.force_upgrade_activity_layout);
        setTitle(StringResourceIds.force_upgrade_heading);
        messageWebView = (WebView) findViewById(UpgradeResourceIds.upgrade_msg_webview);
        // A touch outside the window does not finish it, so only back, when allowed, dismisses the
        // prompt.
        setFinishOnTouchOutside(false);
        playStoreButton = (Button)findViewById(UpgradeResourceIds.go_to_playstore_link);
        playStoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPlayStore();
			}
		});
    	promptSpinner = (Spinner) findViewById(UpgradeResourceIds.prompt_after_days_spinner);
    	promptSpinner.setOnItemSelectedListener(new UpgradeSelectionListener(this, null));
    	if(savedInstanceState != null){
    		// loadUpgradeMessage runs after this restore and sets the spinner visibility again
    		// from the intent.
    		restoreSpinnerState(savedInstanceState);
    	}
    	loadUpgradeMessage(getIntent());
    }
    
    private void restoreSpinnerState (Bundle savedInstanceState) {
    	showSpinner = savedInstanceState.getBoolean("SHOW_SPINNER");
    	if (showSpinner) {
    		promptSpinner.setVisibility(View.VISIBLE);
    	} else {
    		promptSpinner.setVisibility(View.GONE);
    	}
    }
    
    private void savePromptState (long promptInterval, long lastCheckTime) {
    	// commit writes synchronously on the calling thread; the current mode is stored alongside
    	// the two values.
    	SharedPreferences sharedPref = getSharedPreferences("com.zalrenex.maas360.android.FORCE_UPGRADE_SHARED_PREF", MODE_PRIVATE);
    	SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
    	sharedPrefEditor.putLong("LAST_VIEWED_FORCED_UPGRADE_ACTIVITY", lastCheckTime);
    	sharedPrefEditor.putLong("NEXT_PROMPT_INTERVAL", promptInterval);
    	sharedPrefEditor.putBoolean("PURE_SOFT_BLOCK_MODE", pureSoftBlockMode);
    	sharedPrefEditor.commit();
    }
    
    private void loadUpgradeMessage(Intent activityIntent) {
    	allowCancel = activityIntent.getBooleanExtra("ALLOW_CANCEL", true);
    	pureSoftBlockMode = activityIntent.getBooleanExtra("PURE_SOFT_BLOCK_MODE", false);
    	String encodedMessage = activityIntent.getStringExtra("UPGRADE_MSG");
    	String upgradeMessage = "";
    	if(!TextUtils.isEmpty(encodedMessage)){
    		try {
    			// The extra holds UTF-8 HTML in Base64.
    			upgradeMessage = new String(Base64.decode(encodedMessage, Base64.DEFAULT),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				Logger3.warn(tag, e);
			}
    	}
    	// With no message the fallback text depends on allowCancel: the upgrade text when the
    	// prompt is dismissable, the block text when it is not.
    	if(TextUtils.isEmpty(upgradeMessage) && allowCancel) {
    		upgradeMessage = "<Html><Body><p><br><br><br><b>" + getString(StringResourceIds.upgrade_app_text) +
    				"</b></p></Body></Html>";
    	} else if(TextUtils.isEmpty(upgradeMessage) && !allowCancel) {
    		upgradeMessage = "<Html><Body><p><br><br><br><b>" + getString(StringResourceIds.block_app_to_upgrade) +
    				"</b></p></Body></Html>";
    	}
    	
    	messageWebView.loadDataWithBaseURL(null, upgradeMessage, "text/html", null, null);
    	
    	if(allowCancel) {
    		promptSpinner.setVisibility(View.VISIBLE);
    		// Soft block mode lists day options, otherwise hour options.
    		if (pureSoftBlockMode) {
    			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
        				LayoutResourceIds.utils_spinner_layout, getResources().getStringArray(PostponeResourceIds.postpone_prompt_by_days_options));
        		promptSpinner.setAdapter(adapter);
    		} else {
    			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                		LayoutResourceIds.utils_spinner_layout, getResources().getStringArray(PostponeResourceIds.postpone_prompt_by_hours_options));
    			promptSpinner.setAdapter(adapter);
    		}
    	} else {
    		promptSpinner.setVisibility(View.GONE);
    	}
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// setIntent makes later getIntent calls return this newest prompt.
    	setIntent(intent);
    	loadUpgradeMessage(intent);
    }
    
    @Override
    public void onBackPressed() {
    	// Back is swallowed while cancel is not allowed.
    	if(allowCancel) {
    		super.onBackPressed();
    	}
    }
    
    final void openPlayStore() {
		final String appPackageName = getApplication().getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + appPackageName));
		// The store screen is cleared from this task when the task is reset.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			Logger3.warn(tag, "Market App not found.");
			Toast.makeText(this, StringResourceIds.playstore_not_available, Toast.LENGTH_LONG).show();
			// With no store app the upgrade cannot start from here, so back is allowed to close
			// the prompt.
			allowCancel = true;
		}
	}

    @Override
    protected void onSaveInstanceState (Bundle savedInstanceState) {
        savedInstanceState.putBoolean("SHOW_SPINNER", showSpinner);
    	super.onSaveInstanceState(savedInstanceState);
    }
}
