/*
 * Receives an object Gson built so the implementer can copy its values.
 */
package unnamed;

public interface GsonTarget {
    public <T> void copyGsonObject(T gsonObject);

}
