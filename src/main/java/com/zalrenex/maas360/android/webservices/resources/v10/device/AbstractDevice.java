/*
 * Base for resources about one device: it holds a device id for subclasses to read back, takes the
 * auth token from the inherited authTokenManager, and extends the parent's hashCode and equals
 * with that id.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.device;

import com.zalrenex.maas360.android.webservices.annotations.ExcludeFromGsonSerialization;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import unnamed.AuthToken;

/**
 * A resource about one device of the account: it carries the device id and sends the stored auth
 * token.
 */
public abstract class AbstractDevice extends AbstractWebserviceResource {

    /**
     * Kept out of the JSON the resource sends; Device and DeviceIdentityAttributesResource put it
     * in their query string instead.
     */
    @ExcludeFromGsonSerialization
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public AuthToken getAuthToken() {
        return authTokenManager.getAuthToken();
    }

    @Override
    public int hashCode() {
        // Mixes the id into the parent's hash with the usual 31 multiplier, so two resources that
        // equals finds equal also hash alike; a null id adds 0.
        return 31 * super.hashCode() + ((deviceId == null) ? 0 : deviceId.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        AbstractDevice other = (AbstractDevice) obj;
        // Two null ids count as equal; a null id never equals a set one.
        return (deviceId == null) ? other.deviceId == null : deviceId.equals(other.deviceId);
    }
}
