package android.app.enterprise;

/**
 * Stand-in for the vendor enterprise SDK's RestrictionPolicy (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 * Nothing is restricted on this device, so every is... read answers true (allowed).
 */
public class RestrictionPolicy {
    public boolean isAndroidBeamAllowed() {
        return true;
    }

    public boolean isAudioRecordAllowed() {
        return true;
    }

    public boolean isBackgroundDataEnabled() {
        return true;
    }

    public boolean isBackgroundProcessLimitAllowed() {
        return true;
    }

    /**
     * Each read in this stub is a fixed answer: it ignores the showMsg argument and the device's
     * actual state, while the SDK's reads report the restrictions currently in force.
     */
    public boolean isBackupAllowed(boolean showMsg) {
        return true;
    }

    public boolean isBluetoothEnabled(boolean showMsg) {
        return true;
    }

    public boolean isCameraEnabled(boolean showMsg) {
        return true;
    }

    public boolean isCellularDataAllowed() {
        return true;
    }

    public boolean isClipboardAllowed(boolean showMsg) {
        return true;
    }

    public boolean isClipboardShareAllowed() {
        return true;
    }

    public boolean isFactoryResetAllowed() {
        return true;
    }

    public boolean isFirmwareRecoveryAllowed(boolean showMsg) {
        return true;
    }

    public boolean isGoogleCrashReportAllowed() {
        return true;
    }

    public boolean isHomeKeyEnabled() {
        return true;
    }

    public boolean isKillingActivitiesOnLeaveAllowed() {
        return true;
    }

    public boolean isMicrophoneEnabled(boolean showMsg) {
        return true;
    }

    public boolean isMockLocationEnabled() {
        return true;
    }

    public boolean isNFCEnabled() {
        return true;
    }

    public boolean isOTAUpgradeAllowed() {
        return true;
    }

    public boolean isSBeamAllowed() {
        return true;
    }

    public boolean isSDCardWriteAllowed() {
        return true;
    }

    public boolean isSVoiceAllowed() {
        return true;
    }

    public boolean isSafeModeAllowed() {
        return true;
    }

    public boolean isScreenCaptureEnabled(boolean showMsg) {
        return true;
    }

    public boolean isSdCardEnabled() {
        return true;
    }

    public boolean isSettingsChangesAllowed(boolean showMsg) {
        return true;
    }

    public boolean isShareListAllowed() {
        return true;
    }

    public boolean isStatusBarExpansionAllowed() {
        return true;
    }

    public boolean isStopSystemAppAllowed() {
        return true;
    }

    public boolean isTetheringEnabled() {
        return true;
    }

    public boolean isUsbDebuggingEnabled() {
        return true;
    }

    public boolean isUsbMediaPlayerAvailable(boolean showMsg) {
        return true;
    }

    public boolean isUsbTetheringEnabled() {
        return true;
    }

    public boolean isUserMobileDataLimitAllowed() {
        return true;
    }

    public boolean isVideoRecordAllowed() {
        return true;
    }

    public boolean isVpnAllowed() {
        return true;
    }

    public boolean isWiFiEnabled(boolean showMsg) {
        return true;
    }

    public boolean isWifiDirectAllowed() {
        return true;
    }

    public boolean isWifiTetheringEnabled() {
        return true;
    }

    /**
     * Always false here, whatever the device's setting, while the SDK's version reports whether
     * installing untrusted apps is currently blocked.
     */
    public boolean isNonTrustedAppInstallBlocked() {
        return false;
    }

    public boolean allowAndroidBeam(boolean value) {
        throw Licence.refused("allowAndroidBeam");
    }

    public boolean allowAudioRecord(boolean value) {
        throw Licence.refused("allowAudioRecord");
    }

    public boolean allowBackgroundProcessLimit(boolean value) {
        throw Licence.refused("allowBackgroundProcessLimit");
    }

    public boolean allowBluetooth(boolean value) {
        throw Licence.refused("allowBluetooth");
    }

    public boolean allowClipboardShare(boolean value) {
        throw Licence.refused("allowClipboardShare");
    }

    public boolean allowFactoryReset(boolean value) {
        throw Licence.refused("allowFactoryReset");
    }

    public boolean allowFirmwareRecovery(boolean value) {
        throw Licence.refused("allowFirmwareRecovery");
    }

    public boolean allowGoogleCrashReport(boolean value) {
        throw Licence.refused("allowGoogleCrashReport");
    }

    public boolean allowKillingActivitiesOnLeave(boolean value) {
        throw Licence.refused("allowKillingActivitiesOnLeave");
    }

    public boolean allowOTAUpgrade(boolean value) {
        throw Licence.refused("allowOTAUpgrade");
    }

    public boolean allowSBeam(boolean value) {
        throw Licence.refused("allowSBeam");
    }

    public boolean allowSDCardWrite(boolean value) {
        throw Licence.refused("allowSDCardWrite");
    }

    public boolean allowSVoice(boolean value) {
        throw Licence.refused("allowSVoice");
    }

    public boolean allowSafeMode(boolean value) {
        throw Licence.refused("allowSafeMode");
    }

    public boolean allowSettingsChanges(boolean value) {
        throw Licence.refused("allowSettingsChanges");
    }

    public boolean allowShareList(boolean value) {
        throw Licence.refused("allowShareList");
    }

    public boolean allowStatusBarExpansion(boolean value) {
        throw Licence.refused("allowStatusBarExpansion");
    }

    public boolean allowStopSystemApp(boolean value) {
        throw Licence.refused("allowStopSystemApp");
    }

    public boolean allowUserMobileDataLimit(boolean value) {
        throw Licence.refused("allowUserMobileDataLimit");
    }

    public boolean allowVideoRecord(boolean value) {
        throw Licence.refused("allowVideoRecord");
    }

    public boolean allowVpn(boolean value) {
        throw Licence.refused("allowVpn");
    }

    public boolean allowWallpaperChange(boolean value) {
        throw Licence.refused("allowWallpaperChange");
    }

    public boolean allowWiFi(boolean value) {
        throw Licence.refused("allowWiFi");
    }

    public boolean allowWifiDirect(boolean value) {
        throw Licence.refused("allowWifiDirect");
    }

    public boolean setAllowNonMarketApps(boolean value) {
        throw Licence.refused("setAllowNonMarketApps");
    }

    public boolean setBackgroundData(boolean value) {
        throw Licence.refused("setBackgroundData");
    }

    public boolean setBackup(boolean value) {
        throw Licence.refused("setBackup");
    }

    public boolean setCameraState(boolean value) {
        throw Licence.refused("setCameraState");
    }

    public boolean setCellularData(boolean value) {
        throw Licence.refused("setCellularData");
    }

    public boolean setClipboardEnabled(boolean value) {
        throw Licence.refused("setClipboardEnabled");
    }

    public boolean setEnableNFC(boolean value) {
        throw Licence.refused("setEnableNFC");
    }

    public boolean setHomeKeyState(boolean value) {
        throw Licence.refused("setHomeKeyState");
    }

    public boolean setMicrophoneState(boolean value) {
        throw Licence.refused("setMicrophoneState");
    }

    public boolean setMockLocation(boolean value) {
        throw Licence.refused("setMockLocation");
    }

    public boolean setNonTrustedAppInstallBlock(boolean value) {
        throw Licence.refused("setNonTrustedAppInstallBlock");
    }

    public boolean setScreenCapture(boolean value) {
        throw Licence.refused("setScreenCapture");
    }

    public boolean setSdCardState(boolean value) {
        throw Licence.refused("setSdCardState");
    }

    public boolean setTethering(boolean value) {
        throw Licence.refused("setTethering");
    }

    public boolean setUsbDebuggingEnabled(boolean value) {
        throw Licence.refused("setUsbDebuggingEnabled");
    }

    public boolean setUsbMediaPlayerAvailability(boolean value) {
        throw Licence.refused("setUsbMediaPlayerAvailability");
    }

    public boolean setUsbTethering(boolean value) {
        throw Licence.refused("setUsbTethering");
    }

    public boolean setWifiTethering(boolean value) {
        throw Licence.refused("setWifiTethering");
    }
}
