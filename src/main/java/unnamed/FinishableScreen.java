package unnamed;

/**
 * A screen that can be told to show other content in place, or be closed.
 */
public interface FinishableScreen {

    /**
     * True when the screen is in front and may take a navigation message instead of a relaunch.
     */
    boolean canFinish();

    void finish();
}
