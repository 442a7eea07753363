/*
 * Holds the device and container security state as ten values: compliance flags, passcode
 * compliance, encryption status, out-of-compliance reasons, terms acceptance and the container log
 * level. writeToString passes them to ModelStreams.write in declaration order, and readFromString
 * reads and casts them in that same order. Each boolean and the int are boxed on write and unboxed
 * on read, so a null at those positions fails.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.ComplianceState;
import unnamed.FeatureState;

/**
 * Security state of the device and container that the SDK apps read: compliance, passcode and
 * encryption state, out-of-compliance reasons and the container log level.
 */
public class MaaS360DeviceSecurityInfo implements IMaaS360Parcelable {

    private boolean containerCompliant;
    private ComplianceState passcodeCompliance;
    private FeatureState encryptionStatus;
    private boolean deviceMasterKeyVulnerable;
    private boolean deviceComplianceKnown;
    private List<String> oocReasons;
    private boolean termsAccepted;
    private boolean deviceCompliant;
    private boolean autoCompliancePending;
    private int containerLogLevel;

    public MaaS360DeviceSecurityInfo() {
    }

    public MaaS360DeviceSecurityInfo(boolean containerCompliant,
            ComplianceState passcodeCompliance,
            FeatureState encryptionStatus,
            boolean deviceMasterKeyVulnerable,
            boolean deviceComplianceKnown,
            List<String> oocReasons,
            boolean termsAccepted,
            boolean deviceCompliant,
            boolean autoCompliancePending,
            int containerLogLevel) {
        this.containerCompliant = containerCompliant;
        this.passcodeCompliance = passcodeCompliance;
        this.encryptionStatus = encryptionStatus;
        this.deviceMasterKeyVulnerable = deviceMasterKeyVulnerable;
        this.deviceComplianceKnown = deviceComplianceKnown;
        // The list of reasons is copied so the caller's later changes do not reach this model;
        // null stays null.
        this.oocReasons = oocReasons == null ? null : new ArrayList<String>(oocReasons);
        this.termsAccepted = termsAccepted;
        this.deviceCompliant = deviceCompliant;
        this.autoCompliancePending = autoCompliancePending;
        this.containerLogLevel = containerLogLevel;
    }

    @Override
    public byte[] writeToString() {
        // The order here is the wire order: values are matched only by position, so swapping two
        // of the booleans would swap their meaning without an error.
        return ModelStreams.write(containerCompliant,
                passcodeCompliance,
                encryptionStatus,
                deviceMasterKeyVulnerable,
                deviceComplianceKnown,
                oocReasons,
                termsAccepted,
                deviceCompliant,
                autoCompliancePending,
                containerLogLevel);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        containerCompliant = (Boolean) objectStream.readObject();
        // These two values must be a ComplianceState and a FeatureState, or null, at the second
        // and third positions.
        passcodeCompliance = (ComplianceState) objectStream.readObject();
        encryptionStatus = (FeatureState) objectStream.readObject();
        deviceMasterKeyVulnerable = (Boolean) objectStream.readObject();
        deviceComplianceKnown = (Boolean) objectStream.readObject();
        oocReasons = (List<String>) objectStream.readObject();
        termsAccepted = (Boolean) objectStream.readObject();
        deviceCompliant = (Boolean) objectStream.readObject();
        autoCompliancePending = (Boolean) objectStream.readObject();
        // containerLogLevel was boxed as an Integer on write; a null or a Long at this last
        // position throws.
        containerLogLevel = (Integer) objectStream.readObject();
    }
}
