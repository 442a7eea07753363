package unnamed;

import java.util.List;

/**
 * A mutable string list with a count, flags and an emptiness check.
 */
public interface StringListHolder {
    void clear();

    void setCount(int count);

    void add(String item);

    void setAll(List<String> items);

    void setEnabled(boolean enabled);

    void removeAt(int index);

    void setFlag(boolean flag);

    void reset();

    List<String> getAll();

    boolean hasItems();
}
