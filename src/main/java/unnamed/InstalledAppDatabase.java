package unnamed;

import java.util.List;

/**
 * States and types are plain ints, so callers and implementations must agree on their values.
 * isDuplicate matches on both package name and version, and removal works either by record or by
 * name.
 */
public interface InstalledAppDatabase {

	/**
	 * 
	 * @return the List of {@link SyncItem} with a specified state
	 */
	public List<SyncItem> getItemsByState(int state);
	
	/**
	 * 
	 * @return the List of Names of the apps with a specified state
	 */
	public List<String> getNamesByState(int state);

	/**
	 * 
	 * @return the List of {@link SyncItem}s
	 */
	public List<SyncItem> getItems();
	
	/**
	 * 
	 * @return the List of {@link SyncItem}s with a specified type
	 */
	public List<SyncItem> getItemsByType(int type);

	/**
	 * This method will return an {@link SyncItem} with the specified name
	 * 
	 * @return SyncItem
	 */
	public SyncItem getItemByName(String name);	
	
	/**
	 * This method will add an {@link SyncItem} to the DB
	 * 
	 */
	public void addItem(SyncItem item);
	
	/**
	 * This method will remove an {@link SyncItem} to the DB
	 * 
	 */
	public void removeItem(SyncItem item);
	
	/**
	 * This method will remove an {@link SyncItem} to the DB
	 * with the specified name
	 * @param name of the app
	 */
	public void removeByName(String name);
	
	/**
	 * This method will add all the {@link SyncItem}s to the DB
	 * 
	 */
	public void addItems(List<SyncItem> items);
	
	/**
	 * This method will clear the DB table
	 * 
	 */
	public void clearAll();
	/**
	 * 
	 * @param packageName 
	 * @param version of an app
	 * @return a boolean if the app name and version matches 
	 */
	public boolean isDuplicate(String packageName, String version);

	/** Empties the table: clearAll. */
	default void clear() {
		clearAll();
	}
}
