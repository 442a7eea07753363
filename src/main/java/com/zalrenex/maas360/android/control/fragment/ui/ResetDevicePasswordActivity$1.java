package com.zalrenex.maas360.android.control.fragment.ui;

/**
 * Marker type of the constructor through which ResetDevicePasswordActivity creates its
 * ResetPasswordClickListener; it is never instantiated.
 */
public final class ResetDevicePasswordActivity$1 {

    private ResetDevicePasswordActivity$1() {
    }
}
