/*
 * Three fixed constants, WEB, NATIVE and NOT_APPLICABLE, with no fields or behaviour.
 */
package unnamed;

public enum  BrowserType {
    WEB ,
    NATIVE ,
    NOT_APPLICABLE;
}
