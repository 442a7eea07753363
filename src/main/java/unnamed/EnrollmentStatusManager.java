/*
 * Holds the device enrollment status code as a string, cached in memory behind a read-write lock
 * and backed by the EnrollmentStatus preference. getEnrollmentStatus loads that preference lazily,
 * while setEnrollmentStatus and clearEnrollmentStatus write through to it. The query methods
 * compare the string against fixed sets of codes. isStatusActive accepts one set and falls back to
 * the RegistrationStatus preference, isStatusAllowed accepts a wider set, and
 * checkRegistrationStatus additionally rewrites an active 7 to 15.
 */
package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EnrollmentStatusManager implements PreferenceAccessor {
    private static final String TAG = EnrollmentStatusManager.class.getSimpleName();
    /**
     * Null or empty means not loaded; getEnrollmentStatus then reads the preference.
     */
    private String enrollmentStatus = null;

    /**
     * Guards the in-memory copy; clearEnrollmentStatus also removes the preference while holding
     * it.
     */
    private final ReentrantReadWriteLock statusLock = new ReentrantReadWriteLock();

    @Override
    public boolean isStatusRegistered() {
        String enrollmentStatusStr = getEnrollmentStatus();
        return isStatusActive(enrollmentStatusStr);
    }

    /**
     * Check the status with which agent log in is allowed.
     * 
     * @return boolean representing status is allowed for login
     */
    @Override
    public boolean isStatusAllowed() {
        boolean isAllowed = false;
        String enrollmentStatus = getEnrollmentStatus();
        // Accepted codes are those of isStatusActive plus 2 and 3, but without the
        // RegistrationStatus fallback.
        if (enrollmentStatus.equals("2") || enrollmentStatus.equals("3")
                || enrollmentStatus.equals("4") || enrollmentStatus.equals("10")
                || enrollmentStatus.equals("11") || enrollmentStatus.equals("12")
                || enrollmentStatus.equals("15") || enrollmentStatus.equals("7")
                || enrollmentStatus.equals("6") || enrollmentStatus.equals("16")
                || enrollmentStatus.equals("17") || enrollmentStatus.equals("18")
                || enrollmentStatus.equals("20")) {
            isAllowed = true;
        } else {
            Logger3.debug(TAG, "Enrollment not complete with with status: ", enrollmentStatus);
        }
        return isAllowed;
    }

    /**
     * Checks whether the device status is active. A status of 7 is changed
     * to 15 when the device is active.
     * 
     * @return true if the device status is active
     */
    @Override
    public boolean checkRegistrationStatus() {
        String localEnrollmentStatus = getEnrollmentStatus();
        boolean result = isStatusActive(localEnrollmentStatus);
        if (result) {
            PreferenceStore2 pref = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            // Only 7 is rewritten. Example: a cached 7 returns true, then memory and preference
            // both become 15, so isDeactivated() reports true afterwards.
            if (localEnrollmentStatus.equals("7")) {
                localEnrollmentStatus = "15";
                try {
                    statusLock.writeLock().lock();
                    enrollmentStatus = localEnrollmentStatus;
                    pref.updateString("EnrollmentStatus",
                            localEnrollmentStatus);
                } finally {
                    statusLock.writeLock().unlock();
                }
                Logger3.info(TAG, "Registration status was "
                        + "REGISTRATION_DEACTIVATION_IN_PROGRESS_ON_REMOVEMDM"
                        + ", changing it to : " + localEnrollmentStatus);
            }
        }
        Logger3.debug(TAG, "Registration status: ", localEnrollmentStatus);
        return result;
    }

    @Override
    public boolean isDeactivated() {
        return "15".equals(getEnrollmentStatus());
    }

    private boolean isStatusActive(String enrollmentStatusStr) {
        boolean result = false;
        if (DeviceUtils.isNotEmpty(enrollmentStatusStr)
                && (enrollmentStatusStr.equals("4")
                || enrollmentStatusStr.equals("10")
                || enrollmentStatusStr.equals("11")
                || enrollmentStatusStr.equals("12")
                || enrollmentStatusStr.equals("15")
                || enrollmentStatusStr.equals("6")
                || enrollmentStatusStr.equals("7")
                || enrollmentStatusStr.equals("16")
                || enrollmentStatusStr.equals("17")
                || enrollmentStatusStr.equals("18")
                || enrollmentStatusStr.equals("20"))) {
            result = true;
        }
        // Fallback: an unlisted or empty status still counts as active when the RegistrationStatus
        // preference is 1.
        if (!result) {
            PreferenceStore2 pref = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            String deviceActiveStatus = pref.getString("RegistrationStatus");
            if (DeviceUtils.isNotEmpty(deviceActiveStatus)
                    && "1".equals(deviceActiveStatus)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void setEnrollmentStatus(String enrollmentStatus) {
        try {
            statusLock.writeLock().lock();
            // Only the in-memory copy is locked; the preference write and logging follow outside
            // the lock, and their failures are logged rather than thrown.
            this.enrollmentStatus = enrollmentStatus;
        } finally {
            statusLock.writeLock().unlock();
        }
        try {
            PreferenceStore2 pref = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            pref.updateString("EnrollmentStatus", enrollmentStatus);
            Logger3.info(TAG, "Enrollment state changed to : "
                    + enrollmentStatus);
            // The new Exception captures the stack at this call, so the recorded value comes with
            // its caller.
            Logger3.logToFileThrowable(TAG, new Exception(
                    "Value of enrollment status set to "
                            + enrollmentStatus));
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    @Override
    public String getEnrollmentStatus() {
        String localEnrollmentStatus;
        try {
            statusLock.readLock().lock();
            // Lazy load: an empty cached value is refreshed from the preference on every call
            // until a non-empty value is found.
            if (TextUtils.isEmpty(enrollmentStatus)) {
                enrollmentStatus = ControlApplication.getInstance().getAccountService()
                        .getPreferenceStore().getString("EnrollmentStatus");
            }
            localEnrollmentStatus = enrollmentStatus;
        } catch (Exception e) {
            Logger3.warn(TAG, e);
            // Any failure while loading yields "0", which is in neither accepted set of codes.
            localEnrollmentStatus = "0";
        } finally {
            statusLock.readLock().unlock();
        }
        return localEnrollmentStatus;
    }

    @Override
    public void clearEnrollmentStatus() {
        try {
            // Clearing memory and the preference under one write lock keeps a concurrent
            // getEnrollmentStatus from reloading the old stored value between the two steps.
            statusLock.writeLock().lock();
            enrollmentStatus = null;
            ControlApplication.getInstance().getAccountService().getPreferenceStore()
                    .removeKey("EnrollmentStatus");
        } finally {
            statusLock.writeLock().unlock();
        }
        Logger3.logToFileThrowable(TAG, new Exception("Enrollment status cleared"));
        Logger3.info(TAG, "Enrollment status cleared");
    }
}
