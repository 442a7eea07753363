/*
 * Checked exception whose message reports the rejected rating value.
 */
package unnamed;

public class RatingOutOfRangeException extends Exception {

    public RatingOutOfRangeException(float rating) {
        super("Rating must be between 0 and 5 but was " + rating);
    }
}
