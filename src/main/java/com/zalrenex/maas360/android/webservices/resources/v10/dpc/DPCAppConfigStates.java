package com.zalrenex.maas360.android.webservices.resources.v10.dpc;

/**
 * Where a managed app's configuration stands on the device. Stored by name in the
 * dpcAppConfigs table's configurationState column.
 */
public enum DPCAppConfigStates {
    NEW_CONFIG,
    REQUIRES_UPDATE,
    FAILED_SECURE_DB_NOT_READY,
    UP_TO_DATE
}
