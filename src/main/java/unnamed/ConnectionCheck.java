package unnamed;

/**
 * A single post-processing step with no arguments that reports success.
 */
public interface ConnectionCheck {

    public boolean process();
}
