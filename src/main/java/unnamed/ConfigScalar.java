package unnamed;

/**
 * Boolean or numeric value of a policy payload. isBoolean()/isInteger() tell which one it holds;
 * reading the other kind throws ClassCastException.
 */
public class ConfigScalar extends ConfigValue {
    private final Object value;

    public ConfigScalar(boolean value) {
        this.value = Boolean.valueOf(value);
    }

    public ConfigScalar(long value) {
        this.value = Long.valueOf(value);
    }

    public ConfigScalar(double value) {
        this.value = Double.valueOf(value);
    }

    public boolean isBoolean() {
        return value instanceof Boolean;
    }

    public boolean isInteger() {
        return value instanceof Long;
    }

    public boolean boolValue() {
        return ((Boolean) value).booleanValue();
    }

    public boolean getBoolean() {
        return boolValue();
    }

    public int intValue() {
        return ((Number) value).intValue();
    }

    public int getInteger() {
        return intValue();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
