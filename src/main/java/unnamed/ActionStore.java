/*
 * Adds to ActionManager the writes for stored actions (update and insert keyed by action id and
 * publish time, a bulk save with one time string for the whole list, a clear) and reads by id,
 * type, pending state or a where string.
 */
package unnamed;

import com.zalrenex.maas360.android.control.Dao.model.Action;

import java.util.List;

/**
 * The stored actions from the server; ActionDao keeps them in the action table.
 */
public interface ActionStore extends ActionManager {
    void updateAction(String actionID, String publishTime);

    void saveActions(List<Action> actions, String time);

    void insertAction(String actionId, String publishTime, String status, String executionTime);

    /**
     * Takes the same values as insertAction plus a result string.
     */
    void insertActionWithDetails(String actionId, String publishTime, String status, String executionTime, String result);

    List<Action> getAllActions();

    List<Action> getPendingActions();

    List<Action> getActionsByPackage(String where);

    List<Action> getActionsByType(int actionType);

    Action getActionById(String actionId);

    void clearActions();
}
