package unnamed;

/**
 * Constants taken over from {@link ApkInfo}
 *
 */
public interface AuthStyleConstants {
    
    /**
     * These alias the ApkInfo values, so both always hold the same objects.
     */
    public static final Oid PASSCODE_STYLE_A = ApkInfo.PASSCODE_STYLE_A;
    public static final Oid PASSCODE_STYLE_B = ApkInfo.PASSCODE_STYLE_B;
    public static final Oid PASSCODE_STYLE_C = ApkInfo.PASSCODE_STYLE_C;
    public static final Oid PASSCODE_STYLE_D = ApkInfo.PASSCODE_STYLE_D;
    public static final Oid PASSCODE_STYLE_E = ApkInfo.PASSCODE_STYLE_E;
}
