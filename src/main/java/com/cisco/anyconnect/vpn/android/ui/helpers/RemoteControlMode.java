package com.cisco.anyconnect.vpn.android.ui.helpers;

/**
 * Whether other apps may connect and disconnect the VPN: never, after asking the user, or always.
 */
public enum RemoteControlMode {
    Disabled,
    Prompt,
    Enabled;

    public static String[] getStringValues() {
        RemoteControlMode[] modes = values();
        String[] names = new String[modes.length];
        for (int i = 0; i < modes.length; i++) {
            names[i] = modes[i].name();
        }
        return names;
    }
}
