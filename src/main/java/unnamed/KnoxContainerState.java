package unnamed;

/**
 * Container lifecycle states. Here each code equals the constant's ordinal, 0 through 6, and stays
 * so only while declaration order matches the codes.
 */
public enum KnoxContainerState {
	/// <summary>
	/// Container is being created.
	/// </summary>
	CONTAINER_CREATION_IN_PROGRESS(0),
	/// <summary>
	/// Container is created but not activated.
	/// </summary>
	CONTAINER_CREATED_NOT_ACTIVATED(1),

	/// <summary>
	/// Container is active.
	/// </summary>
	CONTAINER_ACTIVE(2),

	/// <summary>
	/// Container doesn't exist.
	/// </summary>
	CONTAINER_DOESNT_EXIST(3),

	/// <summary>
	/// Container is locked.
	/// </summary>
	CONTAINER_LOCKED(4),

	/// <summary>
	/// Container is inactive.
	/// </summary>
	CONTAINER_INACTIVE(5),

	/// <summary>
	/// Container is being removed.
	/// </summary>
	CONTAINER_REMOVE_IN_PROGRESS(6);

	int code;

	private KnoxContainerState(int value) {
		this.code = value;
	}

	/** The container exists and is activated. */
	public boolean isActive() {
		return this == CONTAINER_ACTIVE;
	}

}
