/*
 * Start and stop hooks that ContentStore, PreferenceStorage, StringStore and UserCertStore take on
 * by extending this interface.
 */
package unnamed;

public interface Lifecycle {
    void onStart();

    void onStop();
}
