package unnamed;

/**
 * Text value of a policy payload. toString() gives the text itself, so it can be appended as is.
 */
public class ConfigString extends ConfigValue {
    private final String content;

    public ConfigString(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getString() {
        return content;
    }

    @Override
    public String toString() {
        return content;
    }
}
