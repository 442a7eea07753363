/*
 * Hosts MessagesFragment in the shared holder layout under the container id container_messages,
 * with an up arrow handled by navigateUp; apart from the fragment and the id, it matches
 * DataUsagesActivity.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import unnamed.ControlBaseActivity;
import unnamed.LayoutIds;
import unnamed.MessagesFragment;
import unnamed.ViewIds3;

public class MessageActivity extends ControlBaseActivity {

	@Override
	public boolean isBackNavigationBlocked() {
		return true;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerId("container_messages");
        addLayout(LayoutIds.maas_holder_layout);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(ViewIds3.root_linear_layout).setVisibility(View.INVISIBLE);
        // Only on a fresh start: after recreation the FragmentManager restores the fragment, and
        // replacing it again would create a duplicate.
        if (savedInstanceState == null) {
        	showMessagesFragment();
        }
    }

	private void showMessagesFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		MessagesFragment fragment = new MessagesFragment();
		fragmentTransaction.replace(ViewIds3.maas_holder_frame, fragment);
		fragmentTransaction.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean refreshChecked = true;
		// Home returns true after navigateUp, and other items defer to the base class.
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
