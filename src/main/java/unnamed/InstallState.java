package unnamed;

/**
 * Install state of a catalog app on this device. Stored and passed on as its ordinal (the
 * appStatus column, badge counts, saved instance state), so the order is fixed.
 */
public enum InstallState {
    FREE_NOT_INSTALLED,
    PAID_NOT_INSTALLED,
    INSTALLED,
    UPDATE_PENDING,
    HIGHER_VERSION_INSTALLED
}
