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
	 * @return the List of {@link InstalledAppRecord} with a specified state
	 */
	public List<InstalledAppRecord> getItemsByState(int state);
	
	/**
	 * 
	 * @return the List of Names of the apps with a specified state
	 */
	public List<String> getNamesByState(int state);

	/**
	 * 
	 * @return the List of {@link InstalledAppRecord}s
	 */
	public List<InstalledAppRecord> getItems();
	
	/**
	 * 
	 * @return the List of {@link InstalledAppRecord}s with a specified type
	 */
	public List<InstalledAppRecord> getItemsByType(int type);

	/**
	 * This method will return an {@link InstalledAppRecord} with the specified name
	 * 
	 * @return InstalledAppRecord
	 */
	public InstalledAppRecord getItemByName(String name);	
	
	/**
	 * This method will add an {@link InstalledAppRecord} to the DB
	 * 
	 */
	public void addItem(InstalledAppRecord item);
	
	/**
	 * This method will remove an {@link InstalledAppRecord} to the DB
	 * 
	 */
	public void removeItem(InstalledAppRecord item);
	
	/**
	 * This method will remove an {@link InstalledAppRecord} to the DB
	 * with the specified name
	 * @param name of the app
	 */
	public void removeByName(String name);
	
	/**
	 * This method will add all the {@link InstalledAppRecord}s to the DB
	 * 
	 */
	public void addItems(List<InstalledAppRecord> items);
	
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
}
