/*
 * Result value carrying an integer code and a message, passed between processes as a Parcelable.
 * The code constants form groups: general outcomes 0 to 5 and 33 to 39, codes 6 to 32 prefixed
 * EDM_ERROR_STATUS, and negative codes prefixed VIA_PROFILER. A static table maps every code to a
 * message, and getResponseObject builds a response from a code through that table. Parceling
 * writes the code and then the message, and the Parcel constructor reads them back in that order.
 */
package com.garravel.android.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.ConcurrentHashMap;

import unnamed.DeviceUtils;

public final class ServiceResponse implements Parcelable {

    public static final int FAILURE_AUTH = 1;
    public static final int FAILURE_INTERNAL_ERROR = 2;
    public static final int FAILURE_OTHERS = 3;
    public static final int OP_IN_PROGRESS = 4;
    public static final int NOT_A_DEVICE_ADMIN = 5;
    /**
     * 0 is the only success code; every other value here marks a failure or state.
     */
    public static final int SUCCESS = 0;

    /**
     * This group starts at 33, just above the highest EDM code 32, so no value is shared between
     * groups.
     */
    public static final int POSTPONSE_CONFIGURE = 33;
    public static final int CLIENT_NOT_REGISTERED = 34;
    public static final int INVALID_SYNC_ID = 35;
    public static final int INVALID_EMAIL_CLIENT = 36;
    public static final int ERROR_REMOVE_EMAIL_ACCOUNT = 37;
    public static final int UNKNOWN_ERROR = 38;
    public static final int CANCELLED = 39;

    /**
     * Negative values keep these codes apart from every non-negative one; apart from -991 and -992
     * they are grouped by hundreds, -101 to -105, -201 and -301.
     */
    public static final int VIA_PROFILER_ERROR_NO_NETWORK = -991;
	public static final int VIA_PROFILER_ERROR_UNKNOWN_IDENTIFIER = -992;
	public static final int VIA_PROFILER_ERROR_PROFILE_ALREADY_PRESENT = -101;
	public static final int VIA_PROFILER_ERROR_SERVER_UNREACHABLE = -102;
	public static final int VIA_PROFILER_ERROR_INCORRECT_CREDENTIALS = -103;
	public static final int VIA_PROFILER_ERROR_PROFILE_DOWNLOAD = -104;
	public static final int VIA_PROFILER_ERROR_PROFILE_DOWNLOAD_FAILED_AFTER_LOGIN = -105;
	public static final int VIA_PROFILER_ERROR_CLEAR_PROFILE = -201;
	public static final int VIA_PROFILER_ERROR_CERT_INSTALL = -301;

    // EDM specific errorCodes
    public static final int EDM_ERROR_STATUS_CERT_INVALID_CERTNAME = 10;
    /**
     * Together the EDM_ERROR_STATUS codes take each value from 6 to 32 exactly once and overlap no
     * other constant, so each maps to a single table entry.
     */
    public static final int EDM_ERROR_STATUS_CERT_INVALID_CERTTYPE = 11;
    public static final int EDM_ERROR_STATUS_CERT_EMPTY_CERTDATA = 8;
    public static final int EDM_ERROR_STATUS_CERT_UNABLE_TO_SAVE_CERTIFICATE = 13;
    public static final int EDM_ERROR_STATUS_CERT_WRONG_PASSWORD_OR_INVALID_DATA = 14;
    public static final int EDM_ERROR_STATUS_CERT_TOO_LARGE_CERTIFICATE = 12;
    public static final int EDM_ERROR_STATUS_CERT_CANCELLED = 6;
    public static final int EDM_ERROR_STATUS_CERT_INVALID_ARGUMENTS = 9;
    public static final int EDM_ERROR_STATUS_CERT_DELETION_FAILED = 7;
    public static final int EDM_ERROR_STATUS_VPN_INVALID_SERVER_NAME = 29;
    public static final int EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE = 31;
    public static final int EDM_ERROR_STATUS_VPN_ADD_FAILED = 22;
    public static final int EDM_ERROR_STATUS_VPN_INVALID_ID = 24;
    public static final int EDM_ERROR_STATUS_VPN_INVALID_IPSEC_PRE_SHARED_KEY = 27;
    public static final int EDM_ERROR_STATUS_VPN_INVALID_L2TP_SECRET = 28;
    public static final int EDM_ERROR_STATUS_VPN_INVALID_ID_DELETE_FAILED = 25;
    public static final int EDM_ERROR_STATUS_VPN_INVALID_ID_FETCH_FAILED = 26;
    public static final int EDM_ERROR_STATUS_VPN_INVALID_CA_CERTIFICATE = 23;
    public static final int EDM_ERROR_STATUS_VPN_INVALID_USER_CERTIFICATE = 30;
    public static final int EDM_ERROR_STATUS_VPN_NAME_ALREADY_EXISTS = 32;

    public static final int EDM_ERROR_STATUS_EAS_ACCT_ADD_FAILED = 15;
    public static final int EDM_ERROR_STATUS_EAS_ACCT_DELETE_FAILED = 17;
    public static final int EDM_ERROR_STATUS_EAS_ACCT_FETCH_FAILED = 18;
    public static final int EDM_ERROR_STATUS_EAS_ACCT_ALREADY_EXISTS = 16;

    public static final int EDM_ERROR_STATUS_SD_CARD_NOT_FOUND = 21;

    public static final int EDM_ERROR_STATUS_PATTERN_FAILED_TO_DELETE = 19;
    public static final int EDM_ERROR_STATUS_PATTERN_NOT_FOUND_TO_DELETE = 20;

    /**
     * Keys are response codes and values their messages; filled once in the static initializer,
     * and the concurrent map allows reads from several threads.
     */
    public static ConcurrentHashMap<Integer, String> errorMap;

    static {
        // Every code constant declared above is entered exactly once, boxed to an Integer key.
        errorMap = new ConcurrentHashMap<Integer, String>();
        errorMap.put(SUCCESS, "SUCCESS");
        errorMap.put(FAILURE_AUTH, "FAILURE_AUTH");
        errorMap.put(FAILURE_INTERNAL_ERROR, "FAILURE_INTERNAL_ERROR");
        errorMap.put(FAILURE_OTHERS, "FAILURE_OTHERS");
        errorMap.put(OP_IN_PROGRESS, "OP_IN_PROGRESS");

        errorMap.put(EDM_ERROR_STATUS_CERT_CANCELLED, "EDM_ERROR_STATUS_CERT_CANCELLED");
        errorMap.put(EDM_ERROR_STATUS_CERT_DELETION_FAILED, "EDM_ERROR_STATUS_CERT_DELETION_FAILED");
        errorMap.put(EDM_ERROR_STATUS_CERT_EMPTY_CERTDATA, "EDM_ERROR_STATUS_CERT_EMPTY_CERTDATA");
        errorMap.put(EDM_ERROR_STATUS_CERT_INVALID_ARGUMENTS, "EDM_ERROR_STATUS_CERT_INVALID_ARGUMENTS");
        errorMap.put(EDM_ERROR_STATUS_CERT_INVALID_CERTNAME, "EDM_ERROR_STATUS_CERT_INVALID_CERTNAME");
        errorMap.put(EDM_ERROR_STATUS_CERT_INVALID_CERTTYPE, "EDM_ERROR_STATUS_CERT_INVALID_CERTTYPE");
        errorMap.put(EDM_ERROR_STATUS_CERT_TOO_LARGE_CERTIFICATE, "EDM_ERROR_STATUS_CERT_TOO_LARGE_CERTIFICATE");
        errorMap.put(EDM_ERROR_STATUS_CERT_UNABLE_TO_SAVE_CERTIFICATE,
                "EDM_ERROR_STATUS_CERT_UNABLE_TO_SAVE_CERTIFICATE");
        errorMap.put(EDM_ERROR_STATUS_CERT_WRONG_PASSWORD_OR_INVALID_DATA,
                "EDM_ERROR_STATUS_CERT_WRONG_PASSWORD_OR_INVALID_DATA");

        errorMap.put(EDM_ERROR_STATUS_EAS_ACCT_ADD_FAILED, "EDM_ERROR_STATUS_EAS_ACCT_ADD_FAILED");
        errorMap.put(EDM_ERROR_STATUS_EAS_ACCT_ALREADY_EXISTS, "EDM_ERROR_STATUS_EAS_ACCT_ALREADY_EXISTS");
        errorMap.put(EDM_ERROR_STATUS_EAS_ACCT_DELETE_FAILED, "EDM_ERROR_STATUS_EAS_ACCT_DELETE_FAILED");
        errorMap.put(EDM_ERROR_STATUS_EAS_ACCT_FETCH_FAILED, "EDM_ERROR_STATUS_EAS_ACCT_FETCH_FAILED");

        errorMap.put(EDM_ERROR_STATUS_PATTERN_FAILED_TO_DELETE, "EDM_ERROR_STATUS_PATTERN_FAILED_TO_DELETE");
        errorMap.put(EDM_ERROR_STATUS_PATTERN_NOT_FOUND_TO_DELETE, "EDM_ERROR_STATUS_PATTERN_NOT_FOUND_TO_DELETE");
        errorMap.put(EDM_ERROR_STATUS_SD_CARD_NOT_FOUND, "EDM_ERROR_STATUS_SD_CARD_NOT_FOUND");

        errorMap.put(EDM_ERROR_STATUS_VPN_ADD_FAILED, "EDM_ERROR_STATUS_VPN_ADD_FAILED");
        errorMap.put(EDM_ERROR_STATUS_VPN_INVALID_CA_CERTIFICATE, "EDM_ERROR_STATUS_VPN_INVALID_CA_CERTIFICATE");
        errorMap.put(EDM_ERROR_STATUS_VPN_INVALID_ID, "EDM_ERROR_STATUS_VPN_INVALID_ID");
        errorMap.put(EDM_ERROR_STATUS_VPN_INVALID_ID_DELETE_FAILED, "EDM_ERROR_STATUS_VPN_INVALID_ID_DELETE_FAILED");
        errorMap.put(EDM_ERROR_STATUS_VPN_INVALID_ID_FETCH_FAILED, "EDM_ERROR_STATUS_VPN_INVALID_ID_FETCH_FAILED");
        errorMap.put(EDM_ERROR_STATUS_VPN_INVALID_IPSEC_PRE_SHARED_KEY,
                "EDM_ERROR_STATUS_VPN_INVALID_IPSEC_PRE_SHARED_KEY");
        errorMap.put(EDM_ERROR_STATUS_VPN_INVALID_L2TP_SECRET, "EDM_ERROR_STATUS_VPN_INVALID_L2TP_SECRET");
        errorMap.put(EDM_ERROR_STATUS_VPN_INVALID_SERVER_NAME, "EDM_ERROR_STATUS_VPN_INVALID_SERVER_NAME");
        errorMap.put(EDM_ERROR_STATUS_VPN_INVALID_USER_CERTIFICATE, "EDM_ERROR_STATUS_VPN_INVALID_USER_CERTIFICATE");
        errorMap.put(EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE, "EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE");
        errorMap.put(EDM_ERROR_STATUS_VPN_NAME_ALREADY_EXISTS, "EDM_ERROR_STATUS_VPN_NAME_ALREADY_EXISTS");

        errorMap.put(NOT_A_DEVICE_ADMIN, "NOT_A_DEVICE_ADMIN");
        // For 33 to 35 the message is the constant's own name, as for the codes entered above.
        errorMap.put(POSTPONSE_CONFIGURE, "POSTPONSE_CONFIGURE");
        errorMap.put(CLIENT_NOT_REGISTERED, "CLIENT_NOT_REGISTERED");
        errorMap.put(INVALID_SYNC_ID, "INVALID_SYNC_ID");
        // Codes 36 to 39 map to descriptive text instead of their constant names.
        errorMap.put(INVALID_EMAIL_CLIENT, "Cannot find activity to launch native email client");
        errorMap.put(ERROR_REMOVE_EMAIL_ACCOUNT, "Error removing email account");
        errorMap.put(UNKNOWN_ERROR, "Unknown error");
        errorMap.put(CANCELLED, "Cancelled operation");

        // Negative codes box and look up like the others.
        errorMap.put(VIA_PROFILER_ERROR_NO_NETWORK, "VIA_PROFILER_ERROR_NO_NETWORK");
        errorMap.put(VIA_PROFILER_ERROR_UNKNOWN_IDENTIFIER, "VIA_PROFILER_ERROR_UNKNOWN_IDENTIFIER");
        errorMap.put(VIA_PROFILER_ERROR_PROFILE_ALREADY_PRESENT, "VIA_PROFILER_ERROR_PROFILE_ALREADY_PRESENT");
        errorMap.put(VIA_PROFILER_ERROR_SERVER_UNREACHABLE, "VIA_PROFILER_ERROR_SERVER_UNREACHABLE");
        errorMap.put(VIA_PROFILER_ERROR_INCORRECT_CREDENTIALS, "VIA_PROFILER_ERROR_INCORRECT_CREDENTIALS");
        errorMap.put(VIA_PROFILER_ERROR_PROFILE_DOWNLOAD, "VIA_PROFILER_ERROR_PROFILE_DOWNLOAD");
        errorMap.put(VIA_PROFILER_ERROR_PROFILE_DOWNLOAD_FAILED_AFTER_LOGIN, "VIA_PROFILER_ERROR_PROFILE_DOWNLOAD_FAILED_AFTER_LOGIN");
        errorMap.put(VIA_PROFILER_ERROR_CLEAR_PROFILE, "VIA_PROFILER_ERROR_CLEAR_PROFILE");
        errorMap.put(VIA_PROFILER_ERROR_CERT_INSTALL, "VIA_PROFILER_ERROR_CERT_INSTALL");
    }

    /**
     * Example: getResponseObject(2) returns code 2 with message "FAILURE_INTERNAL_ERROR". A code
     * with no entry gives a null message from get, and a response is built only when
     * DeviceUtils.isNotEmpty accepts the message; otherwise null is returned, so callers must
     * check the result.
     */
    public static ServiceResponse getResponseObject(int responseCode) {
        String responeMsg = errorMap.get(responseCode);
        if (DeviceUtils.isNotEmpty(responeMsg)) {
            return new ServiceResponse(responseCode, responeMsg);
        }
        return null;
    }

    /**
     * Set only by a constructor or readFromParcel, with no setters, so fixed once built.
     */
    private int responseCode;
    private String responseMesssage;

    /**
     * Used by CREATOR to rebuild an instance on the receiving side.
     */
    public ServiceResponse(Parcel source) {
        readFromParcel(source);
    }

    private void readFromParcel(Parcel source) {
        // Read order must match writeToParcel, int first and string second; changing either side
        // alone misreads the parcel.
        this.responseCode = source.readInt();
        this.responseMesssage = source.readString();
    }

    /**
     * Accepts any code and message; unlike getResponseObject, nothing checks the code against
     * errorMap.
     */
    public ServiceResponse(int responseCode, String message) {
        this.responseCode = responseCode;
        this.responseMesssage = message;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMesssage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.responseCode);
        // A null message is written and read back as null.
        dest.writeString(this.responseMesssage);
    }

    /**
     * The Parcelable contract requires this public static final CREATOR for the framework to
     * rebuild instances.
     */
    public static final Parcelable.Creator<ServiceResponse> CREATOR = new Parcelable.Creator<ServiceResponse>() {
        @Override
        public ServiceResponse createFromParcel(Parcel source) {
            return new ServiceResponse(source);
        }

        @Override
        public ServiceResponse[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new ServiceResponse[size];
        }
    };
}
