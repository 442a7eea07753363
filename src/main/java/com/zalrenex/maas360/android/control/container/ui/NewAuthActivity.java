/*
 * Inflates the new authentication layout and adds no behaviour of its own beyond that layout.
 */
package com.zalrenex.maas360.android.control.container.ui;

import android.app.Activity;
import android.os.Bundle;

import unnamed.LayoutResources3;

public class NewAuthActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources3.activity_auth_new);
    }
}
