/*
 * Names the two wire formats a request can be set to use.
 */
package unnamed;

public enum TransmissionChannel {
	XML(),
	JSON();
}
