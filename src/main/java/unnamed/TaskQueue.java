/*
 * Declares a queue of DataUsageModel tasks, plus a current MobileDataCounter that can be set, read
 * and located.
 */
package unnamed;

import java.util.List;

public interface TaskQueue {

    void reset();

    int indexOf(MobileDataCounter current);

    void enqueue(DataUsageModel task);

    List<DataUsageModel> getTasks();

    void clear();

    void setCurrent(MobileDataCounter current);

    boolean hasPending();

    MobileDataCounter getCurrent();
}
