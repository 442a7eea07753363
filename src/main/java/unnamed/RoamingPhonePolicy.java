package unnamed;

import android.app.enterprise.EnterpriseDeviceManager;

/**
 * Helper class for the roaming and phone restriction policies of enterprise device manager.
 */
public class RoamingPhonePolicy {

    private static final String TAG = DeviceUtils.getSimpleClassName(RoamingPhonePolicy.class);

    /**
     * Kept for the helper's lifetime. The roaming and phone restriction policies are fetched again
     * on every call.
     */
    private EnterpriseDeviceManager enterpriseDeviceManager;

    public RoamingPhonePolicy(EnterpriseDeviceManager enterpriseDeviceManager) {
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    /**
     * Indicates whether data roaming is enabled.
     */
    public boolean isRoamingDataEnabled2() {
        // All getters here default to false, so a failed read looks the same as disabled or
        // disallowed.
        boolean roamingData = false;
        try {
            roamingData = enterpriseDeviceManager.getRoamingPolicy().isRoamingDataEnabled();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return roamingData;
    }

    /**
     * Enables or disables data roaming in the device.
     *
     * @param roamingDataEnabled roaming enable state
     */
    public boolean setRoamingData2(boolean roamingDataEnabled) {
        // The roaming setters ignore whatever the platform call returns. Only an exception yields
        // false.
        boolean result = true;
        try {
            enterpriseDeviceManager.getRoamingPolicy().setRoamingData(roamingDataEnabled);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            result = false;
        }
        return result;
    }

    /**
     * Indicates whether roaming synchronization is enabled.
     */
    public boolean isRoamingSyncEnabled2() {
        boolean roamingSync = false;
        try {
            roamingSync = enterpriseDeviceManager.getRoamingPolicy().isRoamingSyncEnabled();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return roamingSync;
    }

    /**
     * Enables and disables roaming synchronization in the device.
     *
     * @param roamingSyncEnabled roaming sync state
     */
    public boolean setRoamingSync2(boolean roamingSyncEnabled) {
        // Only an exception yields false. A refusal by the platform is not detected.
        boolean result = true;
        try {
            enterpriseDeviceManager.getRoamingPolicy().setRoamingSync(roamingSyncEnabled);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            result = false;
        }
        return result;
    }

    public boolean isEmergencyCallOnly() {
        boolean emergencyCallOnly = false;
        try {
            // The argument true is passed as is. A failed read returns false, the same as not
            // emergency-only.
            emergencyCallOnly =
                    enterpriseDeviceManager.getPhoneRestrictionPolicy().getEmergencyCallOnly(true);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return emergencyCallOnly;
    }
    
    public boolean setEmergencyCallOnly2(boolean value) {
        // Returns the platform's result, not the requested value. False covers both a refusal and
        // an exception.
        boolean emergencyCallOnly = false;
        try {
            emergencyCallOnly = enterpriseDeviceManager.getPhoneRestrictionPolicy().setEmergencyCallOnly(value);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return emergencyCallOnly;
    }

    /**
     * Indicates whether voice calls are allowed when roaming.
     */
    public boolean isRoamingVoiceCallsEnabled2() {
        boolean roamingVoiceCall = false;
        try {
            roamingVoiceCall =
                    enterpriseDeviceManager.getRoamingPolicy().isRoamingVoiceCallsEnabled();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return roamingVoiceCall;
    }

    /**
     * Enables or disables voice calls when roaming.
     *
     * @param roamingVoiceCallsEnabled Voice roaming state
     */
    public boolean setRoamingVoiceCalls2(boolean roamingVoiceCallsEnabled) {
        // As with the other roaming setters, only an exception yields false.
        boolean result = true;
        try {
            enterpriseDeviceManager.getRoamingPolicy().setRoamingVoiceCalls(
                    roamingVoiceCallsEnabled);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            result = false;
        }
        return result;
    }

    /**
     * Indicates whether incoming SMS is enabled.
     *
     * @return true if incoming SMS is enabled else false
     */
    public boolean isIncomingSmsAllowed2() {
        // A failed read reports incoming SMS as not allowed.
        boolean isIncomingSmsEnabled = false;
        try {
            isIncomingSmsEnabled =
                    enterpriseDeviceManager.getPhoneRestrictionPolicy().isIncomingSmsAllowed();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return isIncomingSmsEnabled;
    }

    /**
     * Allow or disallow incoming SMS to the device. Set true to enable,
     * disable otherwise.
     *
     * @param mIsIncomingSmsAllowed incoming sms allowed state
     */
    public boolean allowIncomingSms2(boolean mIsIncomingSmsAllowed) {
        // Unlike the roaming setters, the SMS and MMS setters return the platform's result. False
        // therefore means refused or threw.
        boolean result = false;
        try {
            result =
                    enterpriseDeviceManager.getPhoneRestrictionPolicy().allowIncomingSms(
                            mIsIncomingSmsAllowed);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return result;
    }

    /**
     * Indicates whether outgoing SMS is allowed.
     *
     * @return true if outgoing SMS is allowed else false
     */
    public boolean isOutgoingSmsAllowed2() {
        // A failed read reports outgoing SMS as not allowed.
        boolean isOutgoingSmsEnabled = false;
        try {
            isOutgoingSmsEnabled =
                    enterpriseDeviceManager.getPhoneRestrictionPolicy().isOutgoingSmsAllowed();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return isOutgoingSmsEnabled;
    }

    /**
     * Allow or disallow outgoing SMS from the device. Set true to enable,
     * disable otherwise.
     */
    public boolean allowOutgoingSms2(boolean mIsOutgoingSmsAllowed) {
        boolean result = false;
        try {
            result =
                    enterpriseDeviceManager.getPhoneRestrictionPolicy().allowOutgoingSms(
                            mIsOutgoingSmsAllowed);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return result;
    }

    /**
     * Indicates whether outgoing MMS is allowed.
     *
     * @return true if outgoing MMS is allowed else false
     */
    public boolean isOutgoingMmsAllowed2() {
        // A failed read reports outgoing MMS as not allowed.
        boolean isOutgoingMmsEnabled = false;
        try {
            isOutgoingMmsEnabled =
                    enterpriseDeviceManager.getPhoneRestrictionPolicy().isOutgoingMmsAllowed();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return isOutgoingMmsEnabled;
    }

    /**
     * Allow or disallow outgoing MMS from the device. Set true to enable,
     * disable otherwise.
     */
    public boolean allowOutgoingMms2(boolean mIsOutgoingMmsAllowed) {
        boolean result = false;
        try {
            result =
                    enterpriseDeviceManager.getPhoneRestrictionPolicy().allowOutgoingMms(
                            mIsOutgoingMmsAllowed);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return result;
    }

    /**
     * Indicates whether incoming MMS is allowed.
     *
     * @return true if incoming MMS is allowed else false
     */
    public boolean isIncomingMmsAllowed2() {
        // A failed read reports incoming MMS as not allowed.
        boolean isIncomingMmsEnabled = false;
        try {
            isIncomingMmsEnabled =
                    enterpriseDeviceManager.getPhoneRestrictionPolicy().isIncomingMmsAllowed();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return isIncomingMmsEnabled;
    }

    /**
     * Allow or disallow incoming MMS to the device. Set true to enable,
     * disable otherwise.
     */
    public boolean allowIncomingMms2(boolean mIsIncomingMmsAllowed) {
        boolean result = false;
        try {
            result =
                    enterpriseDeviceManager.getPhoneRestrictionPolicy().allowIncomingMms(
                            mIsIncomingMmsAllowed);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return result;
    }


}
