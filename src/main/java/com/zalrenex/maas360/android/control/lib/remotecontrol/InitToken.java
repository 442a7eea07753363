/*
 * Bean of remote-control session fields, each read and written through a paired getter and setter.
 * The access token is stored by setAccessToken but read back through getRdcToken. The two
 * confirmation flags stay null until a setter runs, and their boolean getters report that unset
 * state as false.
 */
package com.zalrenex.maas360.android.control.lib.remotecontrol;

import com.google.gson.Gson;
import unnamed.AccessToken;

/**
 * Holds the one-time-password (OTP) state and access token for a session. toString renders it as
 * JSON through Gson.
 */
public class InitToken implements Cloneable {

    /**
     * OTP token issued to the device
     */
    private String otpNumber;

    /**
     * RDC access token
     */
    private AccessToken accessToken;

    /**
     * OTP token validity period
     */
    private long otpExpiresIn;
    /**
     * Plain values with no range checks; nothing here relates generatedOn to otpExpiresIn.
     */
    private long generatedOn;
    private String adminId;
    private String deviceCsn;
    private String corpId;

    /**
     * Boxed and null by default, so "never set" differs from an explicit false; Gson's default
     * settings skip null fields, so toString omits these flags until a setter has run.
     */
    private Boolean hasAdminConfirmed = null;
    private Boolean hasDeviceConfirmed = null;

    /**
     * @return OTP token string
     */
    public String getOtpNumber() {
        return otpNumber;
    }

    public void setOtpNumber(String otpNumber) {
        this.otpNumber = otpNumber;
    }

    /**
     * @return RDC Access token
     */
    public AccessToken getRdcToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public long getOtpExpiresIn() {
        return otpExpiresIn;
    }
    public void setOtpExpiresIn(long otpExpiresIn) {
        this.otpExpiresIn = otpExpiresIn;
    }
    public long getGeneratedOn() {
        return generatedOn;
    }
    public void setGeneratedOn(long generatedOn) {
        this.generatedOn = generatedOn;
    }
    public String getAdminId() {
        return adminId;
    }
    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }
    public String getDeviceCsn() {
        return deviceCsn;
    }
    public void setDeviceCsn(String deviceCsn) {
        this.deviceCsn = deviceCsn;
    }
    public String getCorpId() {
        return corpId;
    }
    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }
    public boolean isHasAdminConfirmed() {
        // Unboxes after a null check; an unset flag reads as false instead of throwing a
        // NullPointerException.
        return hasAdminConfirmed == null ? false : hasAdminConfirmed.booleanValue();
    }
    public void setHasAdminConfirmed(boolean adminConfirmed) {
        this.hasAdminConfirmed = adminConfirmed;
    }
    public boolean isHasDeviceConfirmed() {
        return hasDeviceConfirmed == null ? false :  hasDeviceConfirmed.booleanValue();
    }
    public void setHasDeviceConfirmed(boolean deviceConfirmed) {
        this.hasDeviceConfirmed = deviceConfirmed;
    }

    @Override
    public String toString() {
        // Gson serializes every field by reflection, including the nested access token, and builds
        // a new Gson instance on each call.
        return new Gson().toJson(this);
    }
}
