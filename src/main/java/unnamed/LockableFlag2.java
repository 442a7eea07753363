package unnamed;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Flag guarded by a read/write lock.
 */
public abstract class LockableFlag2 implements LockableFlag {
    /**
     *  Simple flag value.
     */
    private boolean enabled = false;
    /**
     * Lock guarding the flag.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Reads the flag while holding the read lock.
     * <p/>
     * @return the current flag value.
     */
    @Override
    public boolean isReadable() {
        try {
            // Many readers can hold the read lock together, while setLocked waits for all of them
            // to release it.
            lock.readLock().lock();
            return enabled;
        } finally {
            lock.readLock().unlock();
        }
    }


    /**
     * Sets the flag while holding the write lock.
     *
     * @param block new flag value.
     */
    @Override
    public void setLocked(final boolean block) {
        try {
            lock.writeLock().lock();
            this.enabled = block;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Clears the flag while holding the write lock.
     */
    @Override
    public void unlock2() {
        try {
            lock.writeLock().lock();
            this.enabled = false;
        } finally {
            lock.writeLock().unlock();
        }
    }
    /**
     * @return the lock guarding the flag.
     */
    @Override
    public ReentrantReadWriteLock getLock() {
        // The lock is reentrant, so a thread holding the write lock can still call setLocked. A
        // thread holding only the read lock blocks forever in setLocked, because read-to-write
        // upgrade is not supported.
        return lock;
    }


}
