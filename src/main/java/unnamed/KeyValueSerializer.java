package unnamed;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Turns settings objects into the JSON text kept in preferences, and back.
 */
public class KeyValueSerializer {

    private final Gson gson = new Gson();

    public String serialize(Object value) {
        return gson.toJson(value);
    }

    public <T> T deserialize(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> T parseJsonAs(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public Object parseJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
