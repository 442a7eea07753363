package unnamed;

import android.view.View;

/**
 * One labelled value of the device details list; the row reacts to taps only when a click
 * listener is given.
 */
public class ProfileItem {
    private final String label;
    private final String value;
    private final View.OnClickListener clickListener;

    public ProfileItem(String label, String value) {
        this(label, value, null);
    }

    public ProfileItem(String label, String value, View.OnClickListener clickListener) {
        this.label = label;
        this.value = value;
        this.clickListener = clickListener;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
