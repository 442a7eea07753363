package android.sec.clipboard.data.list;

import android.sec.clipboard.data.ClipboardData;

/**
 * Stand-in for the vendor's plain-text clip (device framework).
 */
public class ClipboardDataText extends ClipboardData {

    private CharSequence mValue = "";

    public CharSequence GetText() {
        return mValue;
    }

    public boolean SetText(CharSequence text) {
        mValue = text == null ? "" : text;
        return true;
    }
}
