package unnamed;

/**
 * Implements a simple pool which reuses references to instances of StringBuilder.
 * This is done in order to reduce the number of allocations and also the number of invocations
 * of the default constructor.
 */
public class StringBuilderPool {

    private int topIndex = -1;
    private StringBuilder[] pool;

    private final int maxSize; // Maximum allowed size of the pool.

    public StringBuilderPool(int size) {
        this.pool = new StringBuilder[size];
        // Last usable index, e.g. size 100 allows indexes 0 to 99. A size of 0 gives -1, so
        // nothing is ever pooled.
        this.maxSize = size - 1;  // This value is inclusive for index allocation.
    }


    public synchronized StringBuilder acquire() {
        StringBuilder result;

        // The pool works as a stack. When it is empty, a fresh builder is allocated.
        if (topIndex == -1) {
            result = new StringBuilder();
        } else {
            result = this.pool[topIndex];
            topIndex--;
        }

        return result;
    }


    public synchronized void release(StringBuilder instance) {
        if (instance != null) {
            instance.setLength(0);
        } else {
            return;
        }

        // Once the pool is full, released builders are not kept.
        if (topIndex < maxSize) {
            topIndex++;
            this.pool[topIndex] = instance;

            /* If the StringBuilder has grown to large, trim down the capacity   */
            if (instance.capacity() > 5000) {
                instance.trimToSize();
            }
        }
    }
}
