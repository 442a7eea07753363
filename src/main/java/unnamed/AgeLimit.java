/*
 * Age limits that DeviceSecuritySettings reads by exact name; its parser never yields INVALID.
 */
package unnamed;

public enum AgeLimit {
    UNLIMITED, ONE_DAY,
    THREE_DAYS, ONE_WEEK,
    TWO_WEEKS, ONE_MONTH,
    THREE_MONTHS, SIX_MONTHS, INVALID
}
