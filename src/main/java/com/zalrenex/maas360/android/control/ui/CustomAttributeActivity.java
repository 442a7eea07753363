/*
 * Collects values for device custom attributes during enrollment. onCreate reads the stored
 * attribute definitions JSON and parses each entry into a boolean or enum attribute object. It
 * then builds a radio group or spinner for each one, and their listeners write the user's choice
 * back into those same objects. Continue turns the objects into id/value pairs, stores them under
 * DEV_CUSTOM_ATTR_VALUES and removes the definitions key. It then moves on to device registration
 * or the EULA, depending on SKIP_EULA.
 */
package com.zalrenex.maas360.android.control.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ControlBaseActivity;
import unnamed.IntentLauncher;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.PreferenceStore2;
import unnamed.StringResources;
import unnamed.StringTriple2;
import unnamed.StringValue;
import unnamed.StringArrayValue;
import unnamed.ViewIds;
import unnamed.ViewIds3;

/**
 * Each attribute object carries its JSON key in third, its data type in second and its label in
 * first. The current choice is held in value for booleans and in count for enums.
 */
@SuppressWarnings("deprecation")
public class CustomAttributeActivity extends ControlBaseActivity {

	static final String TAG = CustomAttributeActivity.class.getSimpleName();
	/**
	 * Filled by parseAttributesJson in the order json.names() gives. The view listeners change
	 * these entries in place, and Continue reads them back.
	 */
	ArrayList<StringTriple2> attributes;

	private static String KEY_NAME = "name";
	static String KEY_VALUE = "value";
	private static String KEY_DATA_TYPE = "dataType";
	private static String TYPE_BOOLEAN = "boolean";
	static String TYPE_ENUM = "enum";
	private static String KEY_ENUM_VALUES = "enumValues";
	private LinearLayout container;
	/**
	 * Rebuilt from scratch on every Continue press, so pressing again serializes the latest
	 * choices.
	 */
	JSONArray attributeValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String jsonData = ControlApplication.getInstance().getAccountService()
				.getPreferenceStore().getString("DeviceCustomAttributesData");
		// Parsing must come first, because addAttributeViews below reads the attributes list it
		// fills.
		parseAttributesJson(jsonData);	

		addLayout(LayoutIds.custom_attribute_layout);
		final View logoSymbol = findViewById(ViewIds3.enrollment_maas_logo_image_view);
		logoSymbol.setVisibility(View.VISIBLE);
		setActionBarVisible(false);
		setHeaderText(getString(StringResources.custom_attribute_text));
		container = (LinearLayout) findViewById(ViewIds3.linear_layout_view);
		addAttributeViews(attributes);
		final Button button = (Button) findViewById(ViewIds3.btn_continue);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            	attributeValues = new JSONArray();
            	for(StringTriple2 attributeValue : attributes){
            		// Only boolean and enum entries are ever created, so anything that is not enum
            		// is read as a StringValue.
            		if(attributeValue.second.equalsIgnoreCase(TYPE_ENUM)){
            			StringArrayValue value = (StringArrayValue) attributeValue;
            			JSONObject jsonAttribute = new JSONObject();
            			try {
							jsonAttribute.put("id", value.third);
							// Enums store the option text at the selected index. For example,
							// options ["SVP","EVP","AVP"] with count 1 store "EVP".
							jsonAttribute.put(KEY_VALUE, value.values[value.count]);
							attributeValues.put(jsonAttribute);
						} catch (JSONException e) {
							Logger3.info(TAG,e, "Exception while creating json");
						}
            			
            		} else {
            			StringValue value = (StringValue) attributeValue;
            			JSONObject jsonAttribute = new JSONObject();
            			try {
							jsonAttribute.put("id", value.third);
							jsonAttribute.put(KEY_VALUE, value.value);
							attributeValues.put(jsonAttribute);
						} catch (JSONException e) {
							Logger3.info(TAG,e, "Exception while creating json");
						}
            		}

            	}
            	// When there are no attributes, nothing is written and the definitions key stays
            	// in the store.
            	if (attributeValues != null && attributeValues.length() > 0) {
            		Logger3.info(TAG, " json array is not empty and has been added in db");
            		final PreferenceStore2 accountService = application.getAccountService()
							.getPreferenceStore();
            		accountService.updateString("DEV_CUSTOM_ATTR_VALUES", attributeValues.toString());
            		accountService.removeKey("DeviceCustomAttributesData");
            	}
            	
            	Intent intent;
        		// Skipping the EULA sets status "3" and starts the certificate check and
        		// registration service, then shows the activation pending screen. Otherwise status
        		// becomes "2" and the EULA opens at page 1.
        		if (isEulaSkipped()) {
        			Logger3.info(TAG,
        					"Eula is set to skip. Skipping Eula and continuing with device registration.");
        			ControlApplication.getInstance().getStatusService().updateState("3");
        			Intent registerIntent = new Intent(application,
        					ControlAgentIntentHandler.class);
        			registerIntent.setAction("CHECK_DEVICE_CERT_AND_REGISTER_INTENT");

        			IntentLauncher.startServiceSafely(application,
        					registerIntent);

        			intent = new Intent(application, DeviceActivationPendingActivity.class);
        			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		}  else {
        			Logger3.info(TAG,
        					"Eula is not set to skip. Skipping Eula and continuing with device registration.");
        			ControlApplication.getInstance().getStatusService().updateState("2");
        			intent = new Intent(application, EULAActivity.class);
        			intent.putExtra("CURRENT_PAGE", 1);

        		}
        		startActivity(intent);
        		// Finishing keeps the back key from returning to this form after moving on.
        		finish();
            }
        });   
        final Button sendLogsbutton = (Button) findViewById(ViewIds3.send_logs);
		sendLogsbutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				checkEmailSetup(CustomAttributeActivity.this);

			}
		});

	}

	private void addAttributeViews(
			ArrayList<StringTriple2> customAttributesList) {
		for (int i = 0; i < customAttributesList.size(); i++) {
			StringTriple2 attribute = customAttributesList.get(i);
			// Type matching here ignores case, while parseAttribute matches exactly. Entries of
			// any other type get no view.
			if(attribute.second.equalsIgnoreCase(TYPE_ENUM)){
				addSpinnerView((StringArrayValue)attribute);
			}
			else if(attribute.second.equalsIgnoreCase(TYPE_BOOLEAN)){
				addYesNoView((StringValue)attribute);
			}
		}
	}


	private void addYesNoView(final StringValue yesNo) {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout linearLayout = (LinearLayout) inflater.inflate(LayoutIds.radiobuttonview, null);
		final TextView editText = (TextView) linearLayout.findViewById(ViewIds3.radio_button_text_view);
		editText.setText(yesNo.first);
		final RadioGroup radioGroup = (RadioGroup) linearLayout.findViewById(ViewIds3.yes_or_no_button);
		final RadioButton radioButton_No = (RadioButton) linearLayout.findViewById(ViewIds3.custom_no_button);
		final RadioButton radioButton_Yes = (RadioButton) linearLayout.findViewById(ViewIds3.custom_yes_button);
		// The starting check comes from the stored value, ignoring case. Any other value leaves
		// both buttons unchecked and the value unchanged until the user picks one.
		if (yesNo.value.equalsIgnoreCase("Yes")){
			radioButton_Yes.setChecked(true);
		}
		else if(yesNo.value.equalsIgnoreCase("No")){
			radioButton_No.setChecked(true);
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The chosen button writes "Yes" or "No" into the shared entry, which Continue
				// later serializes.
				if (checkedId == ViewIds3.custom_yes_button) {
					yesNo.value = "Yes";
				}
				else if (checkedId == ViewIds3.custom_no_button) {
					yesNo.value = "No";
				}
				
			}
		});
		container.addView(linearLayout);
	}

	private void addSpinnerView(final StringArrayValue enumValue) {

		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout linearLayout = (LinearLayout) inflater.inflate(LayoutIds.spinnerview, null);
		final TextView textView = (TextView) linearLayout.findViewById(ViewIds3.spinner_text_view);
		textView.setText(enumValue.first);
		final Spinner spinner = (Spinner) linearLayout.findViewById(ViewIds3.custom_view_spinner); 
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, LayoutIds.spinner_item, enumValue.values);
		adapter.setDropDownViewResource(LayoutIds.spinnerdropdown_item);
		spinner.setAdapter(adapter);//Applying spinner adapter.
		// Starts on the index parsing matched to the stored value. The listener keeps count equal
		// to the selected position, and Continue reads count.
		spinner.setSelection(enumValue.count);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				spinner.setSelection(position);
				enumValue.count = position;
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		container.addView(linearLayout);
    }
	
	 final boolean isEulaSkipped() {
			final PreferenceStore2 preferenceStore = application
						.getAccountService().getPreferenceStore();
			final String skipEulaString = preferenceStore
						.getString("SKIP_EULA");
			// Any non-empty value other than "No" (any case), such as "yes" or "true", skips the
			// EULA. A null or empty value shows it.
			return !TextUtils.isEmpty(skipEulaString)
						&& !skipEulaString.equalsIgnoreCase("No");
		}
	//sample json {"account":{"name":"account","dataType":"boolean","value":"Yes"},"css":{"name":"css","dataType":"enum","enumValues":["SVP","EVP","AVP"],"value":"SVP"}}
	
	private void parseAttributesJson(String attributesJson) {

		// Starting from an empty list means a parsing failure leaves attributes empty rather than
		// null, so the form just shows no attribute views. Backslashes are removed before parsing,
		// so stored JSON with escaped quotes still parses. Any error, such as null input, bad JSON
		// or an empty object whose names() is null, is logged and keeps the entries added so far.
		attributes = new ArrayList<StringTriple2>();
		try {
			String newJsonString = attributesJson.replace("\\", "");
			JSONObject json = new JSONObject(newJsonString);
			JSONArray keys = json.names();
			attributes = new ArrayList<StringTriple2>();
			Logger3.info(TAG, "Json size is " + keys.length());

			for (int i = 0; i < keys.length(); i++) {
				String key = keys.getString(i);
				// Each key becomes at most one entry. A value that is not a JSON object throws
				// here, and the remaining keys are not parsed.
				parseAttribute(key, json.getJSONObject(key));

			}
		} catch (Exception e) {
			Logger3.info(TAG, e,
					"Exception occured while parsing json inside generate form");
		}

	}

	private void parseAttribute(String key, JSONObject jsonObject) {
		try {
			// Errors are caught per attribute, so a malformed entry is skipped while the others
			// still load. Types other than the exact strings "boolean" and "enum" add nothing.
			String dataType = jsonObject.getString(KEY_DATA_TYPE);
			Logger3.info(TAG, " data type is " + dataType);

		if (dataType.equals(TYPE_BOOLEAN)) {
				StringValue booleanAttribute = new StringValue();
				booleanAttribute.third = key;
				booleanAttribute.second = TYPE_BOOLEAN;
				booleanAttribute.first = jsonObject.getString(KEY_NAME);
				booleanAttribute.value = jsonObject.getString(KEY_VALUE);
				attributes.add(booleanAttribute);
			}

			if (dataType.equals(TYPE_ENUM)) {
				StringArrayValue enumAttribute = new StringArrayValue();
				enumAttribute.third = key;
				enumAttribute.second = TYPE_ENUM;
				enumAttribute.first = jsonObject.getString(KEY_NAME);
				// For enums, value is the current choice; the list of options comes from
				// enumValues.
				String enumValues = jsonObject.getString(KEY_VALUE);

				JSONArray enumArray = jsonObject.getJSONArray(KEY_ENUM_VALUES);
				// getJSONArray throws instead of returning null when the key is missing, so an
				// enum without options is dropped through the catch.
				if (enumArray != null) {
					enumAttribute.values = new String[enumArray.length()];
					for (int j = 0; j < enumArray.length(); j++) {
						enumAttribute.values[j] = enumArray.getString(j);
						// count becomes the index of the option equal to the current value, and
						// the last match wins if options repeat. For example, value "SVP" in
						// ["SVP","EVP","AVP"] gives count 0.
						if (enumArray.getString(j).equals(enumValues)) {
							enumAttribute.count = j;
						}
					}
				}
				attributes.add(enumAttribute);
			}

		} catch (Exception e) {
			Logger3.info(TAG, e, "Exception occured while parsing json data ");
		}
	}

	
}
