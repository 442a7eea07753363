package unnamed;

/**
 * Told by a StreamCopyThread when it has copied its input to its output and closed both.
 */
public interface StreamCopyListener {
    void onCopyComplete();
}
