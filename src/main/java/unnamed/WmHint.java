package unnamed;

/**
 * What the engine asks the user interface to do with its window.
 */
public enum WmHint {
    MINIMIZE,
    OPEN,
    QUIT,
    SHOW_STATS
}
