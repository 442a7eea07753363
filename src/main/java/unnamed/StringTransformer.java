/*
 * Transforms a string and separately tells whether an input string is valid.
 */
package unnamed;

public interface StringTransformer {
    String transform(String input);

    boolean isValid(String input);
}
