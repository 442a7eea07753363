/*
 * Reads JSON from an input stream with one shared Gson instance and hands the object Gson builds
 * to the target's copyGsonObject, because Gson creates a new instance rather than filling the
 * target in place.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GsonStreamParser implements StreamParser {

    private static Gson gson = null;

    static {
        // Built once when the class loads; nulls are serialized, and classes or fields carrying
        // the exclusion annotation are ignored when reading.
        gson = new GsonBuilder().serializeNulls().addDeserializationExclusionStrategy(new ExcludeAnnotationStrategy())
                .create();

    }

    @Override
    public <T extends GsonTarget> void populateFromStream(T target, InputStream inputStream) {
        // The stream is decoded with the platform default charset and is not closed here, so the
        // caller keeps ownership of it.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        Object t = gson.fromJson(bufferedReader, target.getClass());
        target.copyGsonObject(t);
    }

    @Override
    public <T extends GsonTarget> void populateFromStreamOfType(T target, InputStream inputStream, Class<?> classOfT) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        // The JSON is mapped to classOfT instead of the target's own class, so the target's
        // copyGsonObject must accept that type.
        Object t = gson.fromJson(bufferedReader, classOfT);
        target.copyGsonObject(t);

    }
}
