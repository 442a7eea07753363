package unnamed;

public final class RawIds {
    /**
     * This single blank final is set to 2131099648 and read at run time, never copied into
     * callers.
     */
    public static final int buzzphone_alarm;

    // Assigned at class initialization, so this is not a compile-time constant
    static {
        buzzphone_alarm = 2131099648;
    }
}
