/*
 * Activity that shows the admin locations layout with the action bar's up button enabled. Choosing
 * the home item acts like Back, and any other menu item goes to the superclass.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.os.Bundle;
import android.view.MenuItem;

import unnamed.ContainerActivity;
import unnamed.LayoutIds;

public class AdminLocationActivity extends ContainerActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.admin_locations_fragment_layout);
        // getActionBar returns null when the theme has no action bar, so this line needs a theme
        // that provides one.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so that the home case reports the item as handled.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
