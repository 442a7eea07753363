/*
 * Reads Bluetooth restriction flags from a policy bundle into a BluetoothPolicy whose eight allow
 * flags all start true. load looks up one config item per flag and overwrites a flag only when its
 * item is present, converting it with toBoolean(true). Any exception is logged as a warning, and
 * the partly filled policy is still returned with unread flags left true.
 */
package unnamed;

public class BluetoothPolicy {
    private static final String TAG = DeviceUtils.getSimpleClassName(BluetoothPolicy.class);
    public boolean allowDeviceDiscoverable = true;
    public boolean allowPairingState = true;
    public boolean allowProfileStateHsp = true;
    public boolean allowProfileStateHfp = true;
    public boolean allowProfileStateA2dp = true;
    public boolean allowOutgoingCalls = true;
    public boolean allowBluetoothDataTransfer = true;
    public boolean allowDesktopConnectivityState = true;

    /**
     * Keys must match exactly as written. The three profile-state keys end in upper-case HSP, HFP
     * and A2DP, and the outgoing-call key is spelled allowOutGoingCalls, unlike its field.
     */
    static BluetoothPolicy load(PolicyBundle policy) {
        BluetoothPolicy bluetoothPolicy = new BluetoothPolicy();
        try {
            ConfigSettings prams = policy.getParams();

            ConfigItem2 allowDeviceDiscoverable = prams.getItem("allowDeviceDiscoverable");
            if (allowDeviceDiscoverable != null) {
                bluetoothPolicy.allowDeviceDiscoverable = allowDeviceDiscoverable.toBoolean(true);
            }
            ConfigItem2 allowPairingState = prams.getItem("allowPairingState");
            if (allowPairingState != null) {
                bluetoothPolicy.allowPairingState = allowPairingState.toBoolean(true);
            }

            ConfigItem2 allowProfileStateHsp = prams.getItem("allowProfileStateHSP");
            if (allowProfileStateHsp != null) {
                bluetoothPolicy.allowProfileStateHsp = allowProfileStateHsp.toBoolean(true);
            }

            ConfigItem2 allowProfileStateHfp = prams.getItem("allowProfileStateHFP");
            if (allowProfileStateHfp != null) {
                bluetoothPolicy.allowProfileStateHfp = allowProfileStateHfp.toBoolean(true);
            }

            ConfigItem2 allowProfileStateA2dp = prams.getItem("allowProfileStateA2DP");
            if (allowProfileStateA2dp != null) {
                bluetoothPolicy.allowProfileStateA2dp = allowProfileStateA2dp.toBoolean(true);
            }

            ConfigItem2 allowOutGoingCalls = prams.getItem("allowOutGoingCalls");
            if (allowOutGoingCalls != null) {
                bluetoothPolicy.allowOutgoingCalls = allowOutGoingCalls.toBoolean(true);
            }


            // A flag whose key is absent keeps its current value rather than being reset, so only
            // present items change the result.
            ConfigItem2 allowBluetoothDataTransfer = prams.getItem("allowBluetoothDataTransfer");
            if (allowBluetoothDataTransfer != null) {
                bluetoothPolicy.allowBluetoothDataTransfer = allowBluetoothDataTransfer.toBoolean(true);
            }

            ConfigItem2 allowDesktopConnectivityState = prams.getItem("allowDesktopConnectivityState");
            if (allowDesktopConnectivityState != null) {
                bluetoothPolicy.allowDesktopConnectivityState = allowDesktopConnectivityState.toBoolean(true);
            }

        } catch (Exception e) {
            Logger3.warn(TAG, e, "Unable to load bluetooth policy");
        }

        return bluetoothPolicy;
    }
}
