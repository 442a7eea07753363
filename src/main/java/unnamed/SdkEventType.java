package unnamed;

/**
 * Why a sibling app's request could not be served yet. The names key the lists of apps waiting in
 * MultiValueStore, which are told once the agent is ready.
 */
public enum SdkEventType {
    MAAS_NOT_INITIALIZED,
    MAAS_NOT_OPERATIONAL
}
