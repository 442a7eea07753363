/*
 * Declares the store of Action records: they are looked up by type, package, id or pending state,
 * inserted with or without version details, given a new status by id, saved in bulk for one
 * package, or cleared. Lookup takes the action type as an int, but the insert methods take it as a
 * String.
 */
package unnamed;

import com.zalrenex.maas360.android.control.Dao.model.Action;

import java.util.List;

public interface ActionManager {
	
	
	public List<Action> getAllActions();
	
	public List<Action> getActionsByType(int actionType);
	
	public List<Action> getActionsByPackage(String packageName);
	
	public void updateAction(String actionID, String status);
	
	public void insertAction(String actionType, String actionID, String packageName, String statusType);
	
	public void insertActionWithDetails(String actionType, String actionID, String packageName, String statusType, String versionInfo);
	
	public void saveActions(List<Action> actionsList, String packageName);
	
	public Action getActionById(String id);
	
	public List<Action> getPendingActions();
	
	public void clearActions();

}
