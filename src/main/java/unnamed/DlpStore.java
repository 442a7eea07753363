/*
 * Adds nothing to Toggle: same workplace-account flag and lifecycle.
 */
package unnamed;

public interface DlpStore extends Toggle {

}
