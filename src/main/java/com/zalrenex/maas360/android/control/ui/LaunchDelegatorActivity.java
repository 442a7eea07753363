/*
 * Forwards a container key to DelegatorActivity through a NAVIGATE_DIRECT intent, then closes
 * itself.
 */
package com.zalrenex.maas360.android.control.ui;

import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.fragment.ui.DelegatorActivity;

import unnamed.LaunchGuardActivity;

public class LaunchDelegatorActivity extends LaunchGuardActivity {
    private String containerKey;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isStatusFour is false the activity finishes inside onCreate, and Android then skips
        // onResume, so nothing is forwarded.
        if(ControlApplication.getInstance().isStatusFour()) {
            // A restored state takes precedence over the launching intent, so the key survives
            // recreation.
            if (savedInstanceState != null) {
                containerKey = savedInstanceState.getString("container_key");
            } else {
                Intent intent = getIntent();
                containerKey = intent.getStringExtra("container_key");
            };
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key, which is null when the launching intent had no such extra, travels inside a
        // bundle under EXTRA_FRAGMENT_BUNDLE.
        Bundle bundle = new Bundle();
        bundle.putString("container_key", containerKey);
        Intent intent = new Intent(getApplicationContext(), DelegatorActivity.class);
        intent.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
        intent.putExtra("EXTRA_FRAGMENT_BUNDLE", bundle);
        this.startActivity(intent);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same name that onCreate reads back on recreation.
        outState.putString("container_key", containerKey);
        super.onSaveInstanceState(outState);
    }
}
