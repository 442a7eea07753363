package com.zalrenex.maas360.android.ipc.util;

/**
 * Why a selective wipe was applied. Stored by name (SELECTIVE_WIPE_REASON) and sent to sibling
 * apps by ordinal, so the order of the constants is part of the IPC contract.
 */
public enum SelectiveWipeReasons {
    ADMIN_ACTION,
    MDM_OOC,
    WRONG_PIN,
    TIMEBOMB,
    PERSONA_OOC,
    SHARED_DEVICE_SIGNED_OUT,
    DEACTIVATED_MAAS
}
