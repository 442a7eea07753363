/*
 * Processing modes an AppStoreItem can carry; its processingMode field starts as NONE.
 */
package unnamed;

public enum ProcessingMode {
	NONE,
	POST_PROCESSING,
	WHILE_DOWNLOADING
}
