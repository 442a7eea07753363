package unnamed;

/**
 * Preference keys of the last compliance report's timestamp and signature; the report names them
 * so that the server can match the pair.
 */
public final class SignatureKeys {
    public static final String TIMESTAMP = "ComplianceReportTimestamp";
    public static final String SIGNATURE = "ComplianceReportSignature";

    private SignatureKeys() {
    }
}
