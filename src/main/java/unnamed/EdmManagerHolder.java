package unnamed;

/**
 * Holder for the MotorolaEdmManager instance
 */
public class EdmManagerHolder {
    /**
     * Every holder shares the single manager instance.
     */
    MotorolaEdmManager manager = MotorolaEdmManager.getInstance();
}
