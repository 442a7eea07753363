package com.zalrenex.maas360.android.control.fragment.ui;

/**
 * Marker type of the constructors through which OldAppDescFragment creates its screenshot and
 * icon download listeners; it is never instantiated.
 */
public final class OldAppDescFragment$1 {

    private OldAppDescFragment$1() {
    }
}
