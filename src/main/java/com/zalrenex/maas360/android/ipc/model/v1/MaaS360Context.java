/*
 * Holds the enrollment context of the device as thirteen values: shared device flags, account
 * identity strings, MDM state, ownership, push and on-premises flags, the agent package name and
 * upn. writeToString passes them to ModelStreams.write in declaration order, and readFromString
 * reads and casts them back in that same order. Adding or moving a value means changing the
 * constructor, the writer and the reader together.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * The enrollment context of the device: shared device state, account identity, MDM state,
 * ownership and where the agent runs.
 */
public class MaaS360Context implements IMaaS360Parcelable {


    /**
     * Who owns the device, as enrolled.
     */
    public enum DeviceOwnership {
        UNKNOWN, PERSONAL, CORPORATE, CORPORATE_THIRD_PARTY, CORPORATE_SHARED
    }

    private boolean sharedDevice;
    private boolean sharedDeviceNoSignIn;
    private String billingId;
    private String csn;
    private String userName;
    private String domain;
    private String emailAddress;
    private boolean deviceMdmed;
    /**
     * May be null, since the constructor stores any value it is given.
     */
    private DeviceOwnership ownership;
    private boolean pushToNativeClientPresent;
    private boolean onPremCustomer;
    private String agentPackageName;
    private String upn;

    public MaaS360Context() {
    }

    /**
     * All values are stored as given, with no null checks and no copies.
     */
    public MaaS360Context(boolean sharedDevice,
            boolean sharedDeviceNoSignIn,
            String billingId,
            String csn,
            String userName,
            String domain,
            String emailAddress,
            boolean deviceMdmed,
            DeviceOwnership ownership,
            boolean pushToNativeClientPresent,
            boolean onPremCustomer,
            String agentPackageName,
            String upn) {
        this.sharedDevice = sharedDevice;
        this.sharedDeviceNoSignIn = sharedDeviceNoSignIn;
        this.billingId = billingId;
        this.csn = csn;
        this.userName = userName;
        this.domain = domain;
        this.emailAddress = emailAddress;
        this.deviceMdmed = deviceMdmed;
        this.ownership = ownership;
        this.pushToNativeClientPresent = pushToNativeClientPresent;
        this.onPremCustomer = onPremCustomer;
        this.agentPackageName = agentPackageName;
        this.upn = upn;
    }

    @Override
    public byte[] writeToString() {
        // The five booleans are boxed when passed here, and the reader unboxes them at the same
        // positions.
        return ModelStreams.write(sharedDevice,
                sharedDeviceNoSignIn,
                billingId,
                csn,
                userName,
                domain,
                emailAddress,
                deviceMdmed,
                ownership,
                pushToNativeClientPresent,
                onPremCustomer,
                agentPackageName,
                upn);
    }

    @Override
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        // Unboxing a null or casting a value of another type here throws, and the read stops with
        // the remaining fields unchanged.
        sharedDevice = (Boolean) objectStream.readObject();
        sharedDeviceNoSignIn = (Boolean) objectStream.readObject();
        billingId = (String) objectStream.readObject();
        csn = (String) objectStream.readObject();
        userName = (String) objectStream.readObject();
        domain = (String) objectStream.readObject();
        emailAddress = (String) objectStream.readObject();
        deviceMdmed = (Boolean) objectStream.readObject();
        // The object at the ninth position must be a DeviceOwnership or null.
        ownership = (DeviceOwnership) objectStream.readObject();
        pushToNativeClientPresent = (Boolean) objectStream.readObject();
        onPremCustomer = (Boolean) objectStream.readObject();
        agentPackageName = (String) objectStream.readObject();
        upn = (String) objectStream.readObject();
    }
}
