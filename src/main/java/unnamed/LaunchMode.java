/*
 * Three launch targets: an activity, an activity for result, or a service.
 */
package unnamed;

public enum LaunchMode{
	ACTIVITY, 
	ACTIVITY_FOR_RESULT, 
	SERVICE;
}
