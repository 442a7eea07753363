package com.zalrenex.maas360.android.webservices.resources.v10.dpc;

/**
 * Whether a managed app's configuration holds custom attributes. Stored by name in the
 * customAttribute column.
 */
public enum DPCCustomAttributes {
    PRESENT,
    ABSENT
}
