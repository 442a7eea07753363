/*
 * Names the three PendingIntent factory kinds: activity, service and broadcast.
 */
package unnamed;

enum  PendingIntentType {
    GET_ACTIVITY,
    GET_SERVICE,
    GET_BROADCAST
}
