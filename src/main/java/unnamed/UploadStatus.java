/*
 * Names four upload states, from in progress to an unknown error.
 */
package unnamed;

public enum UploadStatus {
    IN_PROGRESS, NOTHING_TO_UPLOAD, EXECUTING, UNKNOWN_ERROR;
}
