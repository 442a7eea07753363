/*
 * Holds one process-wide RequestDispatcher in a static field; it is null until setDispatcher runs,
 * and each call replaces the previous one.
 */
package unnamed;

public class DispatcherHolder {

    private static RequestDispatcher dispatcher;

    public static RequestDispatcher getDispatcher() { return dispatcher; }

    public static void setDispatcher(RequestDispatcher dispatcher) { DispatcherHolder.dispatcher = dispatcher; }
}
