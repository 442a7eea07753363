/*
 * Holds one app rule (package, app name, display text, action) together with the AppPolicy that
 * created it. equals and hashCode both use only the four string fields, compared null-safely, and
 * ignore the owner, so equal entries from different policies compare and hash alike.
 */
package unnamed;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import java.util.Objects;

public class AppEntry {
    final AppPolicy owner;
    public String appName;

    public String packageName;

    public String displayText;

    public String action;

    public AppEntry(AppPolicy appPolicy) {
        owner = appPolicy;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof AppEntry)
        {
            AppEntry entry = (AppEntry) obj;
            if(Objects.equals(appName, entry.appName) && Objects.equals(packageName, entry.packageName) && Objects.equals(displayText, entry.displayText) && Objects.equals(action, entry.action))
                return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder builder = new HashCodeBuilder(17, 31);
        builder.append(appName).append(packageName).append(displayText).append(action);
        return builder.toHashCode();
    }
}
