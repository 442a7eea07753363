package unnamed;

import android.text.TextUtils;

public class ConfigFile extends PinnedCertificate {

    public ConfigFile(String type, String name, String content) {
        super(type, name, content);
    }

    public boolean isConfigFile(){
        // Null or empty data is false. The suffix check ignores case, so "A.XML" counts as a
        // config file.
        return !TextUtils.isEmpty(data) &&
                (data.toLowerCase().endsWith(".xml") || data.toLowerCase().endsWith(".txt"));
    }

    /** Text and XML configurations may carry placeholders to resolve before use. */
    public boolean hasPlaceholders() {
        return isConfigFile();
    }
}
