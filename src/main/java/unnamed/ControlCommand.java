/*
 * Pairs a control action with an untyped extras payload, such as a Bundle of parameters.
 */
package unnamed;

public class ControlCommand {

    public ControlAction action;
    public Object extras;
}
