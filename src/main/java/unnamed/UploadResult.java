/*
 * Lists the outcomes of an upload round; uploadData returns NOT_REQUIRED, POSTPONE or SUCCESS.
 */
package unnamed;

public enum UploadResult {
    NOT_REQUIRED,POSTPONE,FAILED,SUCCESS
}
