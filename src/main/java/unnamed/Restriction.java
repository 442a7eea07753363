/*
 * Converts one app restriction into Bundle entries keyed by restriction name.
 */
package unnamed;

import android.os.Bundle;

public interface Restriction {
    public Bundle toBundle();
}
