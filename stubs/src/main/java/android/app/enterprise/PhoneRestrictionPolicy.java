package android.app.enterprise;

/**
 * Stand-in for the vendor enterprise SDK's PhoneRestrictionPolicy (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 */
public class PhoneRestrictionPolicy {
    public boolean getEmergencyCallOnly(boolean allAdmins) {
        return false;
    }

    public boolean setEmergencyCallOnly(boolean enable) {
        throw Licence.refused("setEmergencyCallOnly");
    }

    public boolean isIncomingSmsAllowed() {
        return true;
    }

    public boolean isOutgoingSmsAllowed() {
        return true;
    }

    public boolean isIncomingMmsAllowed() {
        return true;
    }

    public boolean isOutgoingMmsAllowed() {
        return true;
    }

    public boolean allowIncomingSms(boolean allow) {
        throw Licence.refused("allowIncomingSms");
    }

    public boolean allowOutgoingSms(boolean allow) {
        throw Licence.refused("allowOutgoingSms");
    }

    public boolean allowIncomingMms(boolean allow) {
        throw Licence.refused("allowIncomingMms");
    }

    public boolean allowOutgoingMms(boolean allow) {
        throw Licence.refused("allowOutgoingMms");
    }
}
