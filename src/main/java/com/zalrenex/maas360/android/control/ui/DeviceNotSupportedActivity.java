/*
 * Shows a screen telling the user the app cannot run here and offering to uninstall a conflicting
 * package. onCreate inflates the layout, hides the action bar, sets the header, wires the
 * send-logs button and looks up the start button and the description view. onResume then reads the
 * launching intent's action, picks a description string from that action and the on-premises flag,
 * and points the start button at the system uninstall screen for one package. onResume relies on
 * onCreate having already filled startButton and descriptionText.
 */
package com.zalrenex.maas360.android.control.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import unnamed.BoolResourceIds;
import unnamed.ControlBaseActivity;
import unnamed.DeviceUtils;
import unnamed.KnownPackageIds;
import unnamed.LayoutIds;
import unnamed.StringResources4;
import unnamed.ViewIds3;

/**
 * Tells the user that the device is not supported and offers to uninstall the conflicting app.
 *
 */

public class DeviceNotSupportedActivity extends ControlBaseActivity  {

    /**
     * Its click listener is set in onResume, not in onCreate, and it is replaced on every resume
     * whose action matches a branch.
     */
    Button startButton;
    Button sendLogsButton;
    TextView descriptionText;
    private String description;
    /**
     * Read once in onCreate from a boolean resource, so it stays fixed for the life of this
     * activity instance; it selects the on-premises variant of each description string.
     */
    private boolean onPremCustomer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLayout(LayoutIds.device_not_supported_layout);
        onPremCustomer = getResources().getBoolean(BoolResourceIds.isOnPremCustomer);
        setActionBarVisible(false);
        // The unauthoried_app pattern receives the app name as its format argument, so a pattern
        // with one %s gets the app name in that spot.
        setHeaderText(String.format(
                getString(StringResources4.unauthoried_app),
                getString(StringResources4.app_name)));
        startButton = (Button) this.findViewById(ViewIds3.btn_start);
        sendLogsButton = (Button) this.findViewById(ViewIds3.send_logs);
        sendLogsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkEmailSetup comes from ControlBaseActivity and is given this activity as its
                // context.
                checkEmailSetup(DeviceNotSupportedActivity.this);
            }
        });
        descriptionText = (TextView) this.findViewById(ViewIds3.not_supported_text_desc);
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // getIntent returns the intent that started this activity, so the same action is evaluated
        // again each time the screen returns to the foreground.
        Intent intent = getIntent();
        
        String action = intent.getAction();
        
        // Matching is exact. An action that matches none of the eight branches leaves the
        // description text as the layout set it, and this class attaches no click listener to the
        // start button. The branches fall into two groups: actions ending in NOT_OPTED or
        // NOT_SUPPORTED remove a vendor package and show install_*maas360* text, while actions
        // beginning ACTION_UNINSTALL_MAAS360_APP remove standardPackageId and show vendor-specific
        // text.
        if(DeviceUtils.isNotEmpty(action) && action.equals("ACTION_UNINSTALL_MAAS360_APP")) {
         if(onPremCustomer){
             
             // Each description pattern takes appname_label_for_upload as its single format
             // argument; the result is passed through Html.fromHtml, so any HTML tags in the
             // resource are rendered as styling rather than shown literally.
             description = String.format(getString(StringResources4.install_onprem_samsung_app_desc), getString(StringResources4.appname_label_for_upload));
         }else{
             description = String.format(getString(StringResources4.install_samsung_app_desc), getString(StringResources4.appname_label_for_upload));
         }
            descriptionText.setText(Html.fromHtml(description));
         // A new anonymous listener replaces any earlier one each time onResume runs, so the
         // button always targets the package chosen for the current action.
         startButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                    // Uri.fromParts("package", id, null) builds a package:<id> URI; together with
                    // ACTION_DELETE it opens the system uninstall prompt for that package, and the
                    // user must still confirm there.
                    Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package",KnownPackageIds.standardPackageId, null));
                    startActivity(intent);
             }
         });  
        }else if(DeviceUtils.isNotEmpty(action) && action.equals("ACTION_UNINSTALL_SAMSUNG_APP_NOT_OPTED")) {
            // This branch and the next use the same description strings and the same target
            // package; they differ only in the action name.
            if(onPremCustomer){
                description = String.format(getString(StringResources4.install_onprem_maas360_app_desc), getString(StringResources4.appname_label_for_upload));
            }else{
               description = String.format(getString(StringResources4.install_maas360_app_desc), getString(StringResources4.appname_label_for_upload));
            }
               descriptionText.setText(Html.fromHtml(description));
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                       // Unlike the first branch, this removes the vendor package named in
                       // KnownPackageIds rather than standardPackageId.
                       Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package",KnownPackageIds.samsungPackageId, null));
                       startActivity(intent);
                }
            });  
        }else if(DeviceUtils.isNotEmpty(action) && action.equals("ACTION_UNINSTALL_SAMSUNG_APP_NOT_SUPPORTED")) {
            if(onPremCustomer){
                description = String.format(getString(StringResources4.install_onprem_maas360_app_desc), getString(StringResources4.appname_label_for_upload));
            }else{
               description = String.format(getString(StringResources4.install_maas360_app_desc), getString(StringResources4.appname_label_for_upload));
            }
               descriptionText.setText(Html.fromHtml(description));
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                       Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package",KnownPackageIds.samsungPackageId, null));
                       startActivity(intent);
                }
            });
        }else if(DeviceUtils.isNotEmpty(action) && action.equals("ACTION_UNINSTALL_LG_APP_NOT_OPTED")) {
            // This branch and the next are another NOT_OPTED/NOT_SUPPORTED pair that share text
            // and target; only the package constant differs from the previous pair.
            if(onPremCustomer){
                description = String.format(getString(StringResources4.install_onprem_maas360_app_desc), getString(StringResources4.appname_label_for_upload));
            }else{
               description = String.format(getString(StringResources4.install_maas360_app_desc), getString(StringResources4.appname_label_for_upload));
            }
               descriptionText.setText(Html.fromHtml(description));
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                       Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package",KnownPackageIds.lgPackageId, null));
                       startActivity(intent);
                }
            });  
        }else if(DeviceUtils.isNotEmpty(action) && action.equals("ACTION_UNINSTALL_LG_APP_NOT_SUPPORTED")) {
            if(onPremCustomer){
                description = String.format(getString(StringResources4.install_onprem_maas360_app_desc), getString(StringResources4.appname_label_for_upload));
            }else{
               description = String.format(getString(StringResources4.install_maas360_app_desc), getString(StringResources4.appname_label_for_upload));
            }
               descriptionText.setText(Html.fromHtml(description));
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                       Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package",KnownPackageIds.lgPackageId, null));
                       startActivity(intent);
                }
            });  
        }else if(DeviceUtils.isNotEmpty(action) && action.equals("ACTION_UNINSTALL_MAAS360_APP_LG")) {
            // Same pattern as the first branch: vendor-specific install text, with the uninstall
            // aimed at standardPackageId.
            if(onPremCustomer){
                description = String.format(getString(StringResources4.install_onprem_lg_app_desc), getString(StringResources4.appname_label_for_upload));
            }else{
               description = String.format(getString(StringResources4.install_lg_app_desc), getString(StringResources4.appname_label_for_upload));
            }
               descriptionText.setText(Html.fromHtml(description));
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                       Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package",KnownPackageIds.standardPackageId, null));
                       startActivity(intent);
                }
            }); 
        } else if(DeviceUtils.isNotEmpty(action) && action.equals("ACTION_UNINSTALL_AMAZON_APP_NOT_SUPPORTED")) {
            // This branch has its own on-premises and standard string pair, separate from the
            // install_maas360_app_desc pair used by the other NOT_* branches.
            if(onPremCustomer){
                description = String.format(getString(StringResources4.install_onprem_maas360_app_amazon_desc), getString(StringResources4.appname_label_for_upload));
            }else{
               description = String.format(getString(StringResources4.install_maas360_app_amazon_desc), getString(StringResources4.appname_label_for_upload));
            }
               descriptionText.setText(Html.fromHtml(description));
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                       Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package",KnownPackageIds.amazonPackageId, null));
                       startActivity(intent);
                }
            });
        }else if(DeviceUtils.isNotEmpty(action) && action.equals("ACTION_UNINSTALL_MAAS360_APP_AMAZON")) {
            // This is the third branch that removes standardPackageId; it differs from the first
            // only in its description resources.
            if(onPremCustomer){
                description = String.format(getString(StringResources4.install_onprem_amazon_app_desc), getString(StringResources4.appname_label_for_upload));
            }else{
               description = String.format(getString(StringResources4.install_amazon_app_desc), getString(StringResources4.appname_label_for_upload));
            }
               descriptionText.setText(Html.fromHtml(description));
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                       Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package",KnownPackageIds.standardPackageId, null));
                       startActivity(intent);
                }
            });
        }
    }
}
