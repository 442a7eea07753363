package android.sec.clipboard.data.list;

import android.sec.clipboard.data.ClipboardData;

/**
 * Stand-in for the vendor's HTML clip (device framework); only its plain text is read.
 */
public class ClipboardDataHTMLFragment extends ClipboardData {

    private String mValuePlainText = "";

    public CharSequence getText() {
        return mValuePlainText;
    }
}
