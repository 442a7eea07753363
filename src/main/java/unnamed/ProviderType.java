package unnamed;

public enum ProviderType {

    CLOUD_EXTENDER,
    EMAIL;

    public static ProviderType fromString(String provider) {
        // Matching ignores case, and null or any other text gives CredentialSettings.DEFAULT_ENGINE.
        return "CLOUD_EXTENDER".equalsIgnoreCase(provider)
                ? CLOUD_EXTENDER
                : "EMAIL".equalsIgnoreCase(provider)
                ? EMAIL
                : CredentialSettings.DEFAULT_ENGINE;
    }
}
