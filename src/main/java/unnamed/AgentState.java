/*
 * Levels of readiness a service can require before dispatchIntent hands it an intent.
 */
package unnamed;

public enum AgentState {
    AUTHENTICATED, ACTIVE, NONE, SECURE_DB_READY
}
