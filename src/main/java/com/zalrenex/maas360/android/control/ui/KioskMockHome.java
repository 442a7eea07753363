package com.zalrenex.maas360.android.control.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * A home activity that stays disabled. KioskUpdateAsDefaultLauncher enables it for a moment so
 * that the set of home apps changes and the system asks again for the default launcher.
 */
public class KioskMockHome extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
