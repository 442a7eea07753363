/*
 * Fills a GsonTarget from a JSON stream, using either the target's class or a given class.
 */
package unnamed;

import java.io.InputStream;

public interface StreamParser {
    public <T extends GsonTarget> void populateFromStream(T t, InputStream inputStream);

    public <T extends GsonTarget> void populateFromStreamOfType(T t, InputStream inputStream, Class<?> classOfT);
}
