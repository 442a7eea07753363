package unnamed;

/**
 * Knox container setup and licensing states. KnoxPolicy turns the stored status into a constant by
 * its position in values(). Inserting, removing or reordering constants therefore changes how
 * values already stored are read.
 */
public enum KnoxContainerStatus {
	/// <summary>
	/// Indicates that the Knox License Key is being validated.
	/// </summary>
	VALIDATING_KNOX_LICENSE_KEY(3),

	/// <summary>
	/// Indicates that Knox license validation failed.
	/// </summary>
	KNOX_LICENSE_VALIDATION_ERROR(4),

	/// <summary>
	/// Indicates that Knox container is being in the process of creation.
	/// </summary>
	CONTAINER_CREATION_IN_PROGRESS(5),

	/// <summary>
	/// Indicates that Knox container creation has failed.
	/// </summary>
	CONTAINER_CREATION_FAILED(6),

	/// <summary>
	/// Indicates success.
	/// </summary>
	SUCCESS(7),

	/// <summary>
	/// Knox container is not relevant.
	/// </summary>
	NOT_RELEVANT(9),

	/// <summary>
	/// Indicates that Knox license validation is successful.
	/// </summary>
	KNOX_LICENSE_VALIDATION_SUCCESS(11),

	/// <summary>
	/// Indicates that the Knox container is created successfully.
	/// </summary>
	CONTAINER_CREATION_SUCCESS(12),

	/// <summary>
	/// Indicates that the Knox container is being removed
	/// </summary>
	CONTAINER_REMOVAL_IN_PROGRESS(13),

	/// <summary>
	/// Indicates that the Knox container removal failed
	/// </summary>
	CONTAINER_REMOVAL_FAILED(14),

	/// <summary>
	/// Indicates that the Knox container is locked
	/// </summary>
	CONTAINER_LOCKED(15),

	/// <summary>
	/// Indicates that the Knox license key is to be updated.
	/// </summary>
	UPDATE_KNOX_LICENSE_KEY(16),

	/// <summary>
	/// Indicates that the enterprise license key is being validated.
	/// </summary>
	VALIDATING_ENTERPRISE_LICENSE_KEY(17),

	/// <summary>
	/// Indicates that ELM activation failed.
	/// </summary>
	ELM_ACTIVATION_FAILED(18),

	/// <summary>
	/// Indicates that ELM activation is successful.
	/// </summary>
	ELM_ACTIVATION_SUCCESS(19),

	/**
	 * Indicates that attestation is in progress.
	 */
	ATTESTATION_IN_PROGRESS(20),

	/**
	 * Indicates that attestation failed.
	 */
	ATTESTATION_FAILED(21),

	/**
	 * Indicates that attestation succeeded.
	 */
	ATTESTATION_SUCCESS(22);

	/**
	 * Numeric code for each constant. The codes are not contiguous (8 and 10 are absent), and they
	 * differ from the ordinals that the stored status lookup uses.
	 */
	int code;

	private KnoxContainerStatus(int value) {
		this.code = value;
	}

}
