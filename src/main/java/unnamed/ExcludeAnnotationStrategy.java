/*
 * Gson exclusion rule that drops any class or field marked ExcludeFromGsonDeSerialization;
 * GsonStreamParser registers it only for deserialization, so it changes how JSON is read, not how
 * it is written.
 */
package unnamed;

import com.google.gson.FieldAttributes;
import com.google.gson.ExclusionStrategy;
import com.zalrenex.maas360.android.webservices.annotations.ExcludeFromGsonDeSerialization;

public class ExcludeAnnotationStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return clazz.getAnnotation(ExcludeFromGsonDeSerialization.class) != null;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes field) {
        return field.getAnnotation(ExcludeFromGsonDeSerialization.class) != null;
    }

}
