/*
 * Five component kinds, one of them an activity started for a result.
 */
package unnamed;

public enum ComponentType {
    ACTIVITY,
    SERVICE,
    CAMERA,
    FRAGMENT,
    ACTIVITY_FOR_RESULT;
}
