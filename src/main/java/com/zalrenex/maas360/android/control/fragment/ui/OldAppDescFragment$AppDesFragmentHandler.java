/*
 * Routes messages to the owning fragment: a message whose what is 1 makes the fragment re-read its
 * catalog record and redraw it, and any other what value is ignored.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.os.Message;

import com.zalrenex.maas360.android.control.ui.UIHandler;

public class OldAppDescFragment$AppDesFragmentHandler extends UIHandler {

	final OldAppDescFragment fragment;

	public OldAppDescFragment$AppDesFragmentHandler(OldAppDescFragment fragment) {
        super(OldAppDescFragment$AppDesFragmentHandler.class.getName());
        this.fragment = fragment;
    }

    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            case 1:
                fragment.refresh();
                break;
        }
    }
}
