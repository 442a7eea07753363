package unnamed;

/**
 * The persona policy's workplace-apps store: the allowed and blocked lists and their rules, read
 * from the payload and cleared by reset().
 */
public interface LockStore extends LockView {
}
