package unnamed;

import java.util.List;

/**
 * Every query and flag update is scoped to a search key, and saveEntries stores a whole list at
 * once.
 */
public interface EntryStore {

	/**
	 * Gets the entries for the searchkey
	 * 
	 * @param searchKey
	 */
	List<ActionRequestData> getEntries(String searchKey);

	/**
	 * Deletes every entry with its parameters
	 * 
	 * @return True if success
	 */
	boolean deleteAllEntries();

	/**
	 * Set the flags to available values
	 * 
	 * @param searchKey
	 * @return True if success
	 */
	boolean setFlag(String searchKey, boolean flag);

	/**
	 * Save the values to database
	 * 
	 * @param actionList
	 * @return True if success
	 */
	boolean saveEntries(List<ActionRequestData> actionList);

	/**
	 * Name of the entries of the searchKey
	 * 
	 * @param searchKey
	 * @return List of string
	 */
	List<String> getNames(String searchKey);

    /** Deletes every action request with its parameters: what deleteAllEntries does. */
    default void clear() {
        deleteAllEntries();
    }
}
