package com.cisco.anyconnect.vpn.android.service;

/**
 * Why a connection could not be saved. A validation result is the OR of the bitmasks of all
 * problems found, None (0) when there is none.
 */
public enum VpnConnectionValidationError {
    None(0),
    Unknown(1),
    Unpopulated(1 << 1),
    InvalidName(1 << 2),
    DuplicateName(1 << 3),
    InvalidHost(1 << 4),
    InvalidCertificate(1 << 5),
    InvalidState(1 << 6),
    NoPermissions(1 << 7);

    private final int mBitmask;

    VpnConnectionValidationError(int bitmask) {
        mBitmask = bitmask;
    }

    public int GetBitmask() {
        return mBitmask;
    }
}
