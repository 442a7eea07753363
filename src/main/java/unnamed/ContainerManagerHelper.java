/*
 * Wraps the Knox SDK's EnterpriseContainerManager to create, remove, lock and unlock the caller's
 * container and to report its id and state. Most lookups start from getOwnContainerId, which takes
 * the first of the caller's own containers and returns -1111111111 when there are none. Other
 * methods treat that value as "no container". getContainerManager adds an existence check before
 * asking EnterpriseKnoxManager for a manager, so a null manager means no usable container. In the
 * create, remove, lock and unlock methods, SecurityException and IllegalArgumentException are
 * logged and turned into a false result.
 */
package unnamed;

import com.sec.enterprise.knox.EnterpriseContainerManager;
import com.sec.enterprise.knox.EnterpriseContainerObject;
import com.sec.enterprise.knox.EnterpriseKnoxManager;

/**
 * 
 * Helper to create, remove container. Also to know the container instance,
 * status and container ID
 *
 */
public class ContainerManagerHelper {
	
	/**
	 * Lazily created shared instance; it holds no state, so every method re-reads container data
	 * from the SDK.
	 */
	private static ContainerManagerHelper instance;
	private static final String TAG = ContainerManagerHelper.class.getSimpleName();

	public static ContainerManagerHelper getInstance() {
		if(instance == null) {
			instance = new ContainerManagerHelper();
		}
		return instance;
	}

	/**
	 * Passes null as the first argument and a fixed encryption mode of 2, and returns the SDK's
	 * result, or false if it throws.
	 */
	public boolean createContainer(){
		// Container encryption mode
		int encryptionMode = 2;
		
		boolean result = false;
		try {
			result = EnterpriseContainerManager
					.createContainer(null, encryptionMode);
		} catch (SecurityException e) {
			Logger3.warn(TAG, e, "SecurityException while creating container");
		} catch (IllegalArgumentException e) {
			Logger3.warn(TAG, e,
					"IllegalArgumentException while Enabling Application");
		}

		return result;
	}
	
	/**
	 * Remove the container owned by the caller, if it exists
	 * @return
	 */
	public boolean removeContainer() {
		boolean result = false;
		// -1111111111 is the sentinel from getOwnContainerId for no owned container; in that case
		// nothing is attempted and false is returned.
		int containerID  = getOwnContainerId();
		if(containerID != -1111111111) {
			// Existence is checked before removal, so an id that no longer exists is only logged
			// and removeContainer is not called.
			if (!doesContainerExist(containerID)) {
				Logger3.debug(TAG, "No Container with id : " + containerID);
			} else {
				try {
					result = EnterpriseContainerManager
							.removeContainer(containerID, null);
				} catch (SecurityException e) {
					Logger3.warn(TAG, e, "SecurityException while removing container");
				} catch (IllegalArgumentException e) {
					Logger3.warn(TAG, e, "IllegalArgumentException while removing container");
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns true if the container exists and the status is not container remove in progress/ creation in progress
	 */
	public boolean isContainerRunning() {
		boolean containerRunning = false;
		//Make sure a container exists
		if(getOwnContainerId() != -1111111111) {
			// A null manager, which happens when the own container does not exist, leaves the
			// result false.
			EnterpriseContainerManager containerManager = getContainerManager();
			if(containerManager != null) {
				// Only statuses 93 and 94 count as not running; any other value, including 95
				// (locked) and 90 (inactive) in getContainerState's mapping, returns true.
				int status = containerManager.getStatus();
				// 93: creation in progress, 94: remove in progress
				if(status == 93 || 
						status == 94) {
					containerRunning = false;
				} else {
					containerRunning = true;
				}
			}
		}
		return containerRunning;
	}
	
	/**
	 * Returns whether Enterprise Container with the specified id exists or not.
	 * @param ContainerID
	 * @return true, if it is set
	 */
	public boolean doesContainerExist(int ContainerID) {
		return EnterpriseContainerManager.doesContainerExists(ContainerID);
	}
	
	/**
	 * Returns whether the caller owns a container with the specified id.
	 * @param ContainerID
	 * @return true, if it is set
	 */	
	public boolean ownsContainer(int ContainerID) {
		boolean hasContainer = false;
		EnterpriseContainerObject[] containerList = EnterpriseContainerManager.getOwnContainers();
		if (containerList != null && containerList.length > 0) {
			for (EnterpriseContainerObject container : containerList) {
				// Checks every owned container, unlike getOwnContainerId, which looks only at the
				// first.
				if (container.getContainerId() == ContainerID) {
					hasContainer = true;
					break;
				}
			}
		}
		return hasContainer;
	}
	
	/**
	 * Returns the container status based on the ID.
	 * @return 
	 */	
	public KnoxContainerState getContainerState() {
		// Starts at CONTAINER_DOESNT_EXIST, so a status code missing from the chain below, such as
		// 92, is reported as CONTAINER_DOESNT_EXIST too.
		int containerState = -1;
		int containerId = getOwnContainerId();
		KnoxContainerState knoxContainerState = KnoxContainerState.CONTAINER_DOESNT_EXIST;
		if (containerId != -1111111111) {
			EnterpriseKnoxManager manager = EnterpriseKnoxManager.getInstance();
			// Unlike getContainerManager, this skips doesContainerExist and asks
			// EnterpriseKnoxManager for the id directly.
			EnterpriseContainerManager containerManager = manager.getEnterpriseContainerManager(containerId);
			if (containerManager != null) {
				containerState = containerManager.getStatus();
				if (containerState == 91) {
					knoxContainerState = KnoxContainerState.CONTAINER_ACTIVE;
				} else if (containerState == 96) {
					knoxContainerState = KnoxContainerState.CONTAINER_CREATED_NOT_ACTIVATED;
				} else if (containerState == 93) {
					knoxContainerState = KnoxContainerState.CONTAINER_CREATION_IN_PROGRESS;
				} else if (containerState == -1) {
					knoxContainerState = KnoxContainerState.CONTAINER_DOESNT_EXIST;
				} else if (containerState == 90) {
					knoxContainerState = KnoxContainerState.CONTAINER_INACTIVE;
				} else if (containerState == 95) {
					knoxContainerState = KnoxContainerState.CONTAINER_LOCKED;
				} else if (containerState == 94) {
					knoxContainerState = KnoxContainerState.CONTAINER_REMOVE_IN_PROGRESS;
				}
			}
			Logger3.debug(TAG, "getContainerState: " + knoxContainerState);
		}
		return knoxContainerState;
	}

	public int getOwnContainerId() {
		int ownContainerId = -1111111111;

		EnterpriseContainerObject[] containers = EnterpriseContainerManager
				.getOwnContainers();
		if (containers != null && containers.length > 0) {
			// Only the first owned container is used; if there are several, callers of this method
			// never see the others.
			ownContainerId = containers[0].getContainerId();
		}
		return ownContainerId;
	}
	
	/**
	 * Locks the container
	 */
	public boolean lockContainer() {
		boolean isSuccess = false;
		// Goes through getContainerManager, so with no own, existing container it logs and returns
		// false without calling lock.
		EnterpriseContainerManager containerManager = getContainerManager();
		if (containerManager == null) {
			Logger3.debug(TAG, "Locking container failed");
		} else {
			try {
				isSuccess = containerManager.lock(); 
			} catch (SecurityException e) {
				Logger3.warn(TAG, e, "SecurityException while locking container");
				isSuccess = false;
			} catch (IllegalArgumentException e) {
				Logger3.warn(TAG, e, "IllegalArgumentException while locking container");
				isSuccess = false;
			}
			if (isSuccess) {
				Logger3.debug(TAG, "lock container success");
			} else {
				Logger3.debug(TAG, "lock container failed");
			}
		}
		return isSuccess;
	}
	
	/**
	 * Unlocks the container
	 */
	public boolean unlockContainer() {
		boolean isSuccess = false;
		EnterpriseContainerManager containerManager = getContainerManager();
		if (containerManager == null) {
			Logger3.debug(TAG, "Locking container failed");
		} else {
			try {
				isSuccess = containerManager.unlock();
			} catch (SecurityException e) {
				Logger3.warn(TAG, e, "SecurityException while unlocking container");
				isSuccess = false;
			} catch (IllegalArgumentException e) {
				Logger3.warn(TAG, e, "IllegalArgumentException while unlocking container");
				isSuccess = false;
			}
			if (isSuccess) {
				Logger3.debug(TAG, "Unlock container success");
			} else {
				Logger3.debug(TAG, "Unlock container failed");
			}
		}
		return isSuccess;	
	}
	
	/**
	 * Returns the container manager instance.
	 * @return EnterpriseContainerManager
	 */
	public EnterpriseContainerManager getContainerManager() {
		int containerID  = getOwnContainerId();
		EnterpriseContainerManager containerManager = null;
		// Short-circuits on the sentinel so doesContainerExist is never queried with -1111111111.
		if(containerID == -1111111111 || !doesContainerExist(containerID)) {
			containerManager = null;
		} else {
			EnterpriseKnoxManager knoxManager = EnterpriseKnoxManager.getInstance();
			containerManager = knoxManager.getEnterpriseContainerManager(containerID);
		}
		return containerManager;
	}
}
