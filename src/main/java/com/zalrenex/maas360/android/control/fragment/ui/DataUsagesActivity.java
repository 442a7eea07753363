/*
 * Hosts MobileDataTabsFragment in the holder frame of a shared layout, under the container id
 * container_device_usage_data, with an action bar up arrow that navigateUp handles.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import unnamed.ControlBaseActivity;
import unnamed.LayoutIds;
import unnamed.ViewIds3;

public class DataUsagesActivity extends ControlBaseActivity {

	@Override
	public boolean isBackNavigationBlocked() {
		return true;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerId("container_device_usage_data");
        addLayout(LayoutIds.maas_holder_layout);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(ViewIds3.root_linear_layout).setVisibility(View.INVISIBLE);
        // Only on a fresh start: after recreation the FragmentManager restores the fragment
        // itself, and replacing it again would build a second instance.
        if (savedInstanceState == null) {
        	showUsageFragment();
        }
    }

	private void showUsageFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		MobileDataTabsFragment fragment = new MobileDataTabsFragment();
		fragmentTransaction.replace(ViewIds3.maas_holder_frame, fragment);
		fragmentTransaction.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean refreshChecked = true;
		// Home returns true after navigateUp, and every other item takes the base class's answer.
		switch (item.getItemId()) {
		case android.R.id.home:
		    navigateUp();
			break;
		default:
			refreshChecked = super.onOptionsItemSelected(item);
			break;
		}
		return refreshChecked;
	}

}
