package android.app.enterprise;

/**
 * Stand-in for the vendor enterprise SDK's RoamingPolicy (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 */
public class RoamingPolicy {
    public boolean isRoamingDataEnabled() {
        return true;
    }

    public boolean isRoamingSyncEnabled() {
        return true;
    }

    public boolean isRoamingVoiceCallsEnabled() {
        return true;
    }

    public void setRoamingData(boolean enable) {
        throw Licence.refused("setRoamingData");
    }

    public void setRoamingSync(boolean enable) {
        throw Licence.refused("setRoamingSync");
    }

    public void setRoamingVoiceCalls(boolean enable) {
        throw Licence.refused("setRoamingVoiceCalls");
    }
}
