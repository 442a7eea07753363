// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: the activity
// base that map screens extend.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
