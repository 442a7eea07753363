/*
 * A mutable holder for an enabled flag and a count, which default to false and 0.
 */
package unnamed;

public class ToggleState {
    private boolean enabled;
    private int count;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getCount() {
        return count;
    }
}
