/*
 * Holds the mutable settings for one upload round: priority, location timestamp and size limit.
 */
package unnamed;

class UploadConfig {

    int priority;
    String locationTimestamp;
    int maxPayloadSize = 512000;
}
