/*
 * Same scheme as CustomClipboardManager for the ClipboardExManager API, whose contents are
 * ClipboardData objects. setData reduces text or HTML-fragment clips to their text, stores it
 * through ClipboardKeyHolder and sets a plain-text clip holding the value loaded back.
 * dataToPaste, shared by both getData overloads, replaces empty text, text equal to the stored
 * value, or any other data type with ClipboardKeyHolder's fake value. The static checker is also
 * set through CustomClipboardManager's setter; null means restriction applies.
 */
package com.zalrenex.maas360.copyblocker;

import android.content.Context;
import android.os.Handler;
import android.sec.clipboard.ClipboardExManager;
import android.sec.clipboard.data.ClipboardData;
import android.sec.clipboard.data.list.ClipboardDataHTMLFragment;
import android.sec.clipboard.data.list.ClipboardDataText;
import android.text.TextUtils;

import java.lang.reflect.Field;

import unnamed.ClipboardKeyHolder;
import unnamed.Logger3;

public class SamsungClipboardManager extends ClipboardExManager {

    /**
     * Set by the public constructor; all real storage and retrieval go through it.
     */
    private ClipboardExManager delegatingClipboardManager = null;
    private Context mContext = null;
    /**
     * Stays null until setInstance is called.
     */
    private static SamsungClipboardManager instance = null;
    private static final String TAG = "SamsungClipboardManager";
    private static ICopypasteRestrictChecker copyPasteRestrictChecker = null;

    /**
     * Private, so reached only through the constructor that also sets the delegate.
     */
    private SamsungClipboardManager(Context context, Handler handler) {
        super(context, handler);
        mContext = context;
    }

    public SamsungClipboardManager(Context context, Handler handler, ClipboardExManager cm) {
        this(context, handler);
        delegatingClipboardManager = cm;
    }

    public static SamsungClipboardManager getInstance() {
        return instance;
    }

    public static void setInstance(SamsungClipboardManager mInstance) {
        instance = mInstance;
    }
    
    public static void setCopyPasteRestrictChecker(ICopypasteRestrictChecker pasteRestrictChecker) {
        // Both this setter and CustomClipboardManager's write the same field, so the later call
        // wins.
        copyPasteRestrictChecker = pasteRestrictChecker;
    }

    @Override
    public boolean setData(final Context context, ClipboardData clip) {
        ClipboardData data = null;
        if (copyPasteRestrictChecker == null || copyPasteRestrictChecker.isDataProtectionRestrictCopyPaste()) {
            // Only text and HTML-fragment clips contribute text; any other type yields "".
            CharSequence currentContent =
                    clip instanceof ClipboardDataText ? ((ClipboardDataText) clip).GetText()
                            : (clip instanceof ClipboardDataHTMLFragment ? ((ClipboardDataHTMLFragment) clip)
                                    .getText() : "");

            // Null text becomes "" before storing.
            String strToProtect = currentContent == null ? "" : currentContent.toString();

            ClipboardKeyHolder.storeClipboardValue(mContext, strToProtect);
            strToProtect = ClipboardKeyHolder.loadClipboardValue(mContext);

            // Always a plain-text clip, so an HTML fragment reaches the delegate without its
            // markup.
            data = new ClipboardDataText();

            ((ClipboardDataText) data).SetText(strToProtect);
            // The delegate gets the application context rather than the caller's.
            delegatingClipboardManager.setData(context.getApplicationContext(), data);
        }
        else {
            delegatingClipboardManager.setData(context, clip);
        }
        // Returns true whichever branch ran; the delegate's own return value is not passed on.
        return true;
    }

    

    @Override
    public ClipboardData getData(Context context, int which) {
        // Both overloads drop the caller's context; dataToPaste always uses mContext's application
        // context.
        return dataToPaste(which);
    }

    @Override
    public ClipboardData getData(int which) {
        return dataToPaste(which);
    }

    /**
     * Returns the delegate's object, possibly changed in place, a fresh fake text clip, or null
     * when the delegate has nothing or any step throws.
     */
    private ClipboardData dataToPaste(int which) {

        ClipboardData clipData = null;
        try {
            if (copyPasteRestrictChecker == null || copyPasteRestrictChecker.isDataProtectionRestrictCopyPaste()) {
                clipData = delegatingClipboardManager.getData(mContext.getApplicationContext(), which);
                if (clipData != null) {

                    CharSequence currentContent = "";
                    if (clipData instanceof ClipboardDataText) {
                        ClipboardDataText clipboardDataText = (ClipboardDataText) clipData;
                        currentContent = clipboardDataText.GetText();

                        if (TextUtils.isEmpty(currentContent)
                                || ClipboardKeyHolder.loadClipboardValue(mContext).equals(currentContent)) {
                            String strToProtect = ClipboardKeyHolder.getFakeClipboardValue(mContext);
                            // The text is overwritten on the very object the delegate returned.
                            clipboardDataText.SetText(strToProtect);
                        }
                    }
                    else if (clipData instanceof ClipboardDataHTMLFragment) {
                        // The plain text of an HTML fragment is only reachable through reflection
                        Class<? extends ClipboardData> htmlfragmentClass = clipData.getClass();
                        // getDeclaredField searches only the runtime class, so a subclass that
                        // does not itself declare the field throws NoSuchFieldException, which the
                        // catch turns into null.
                        Field valPlainTextField = htmlfragmentClass.getDeclaredField("mValuePlainText");
                        valPlainTextField.setAccessible(true);

                        // A non-String value makes this cast throw, which also ends in the catch.
                        currentContent = (String) valPlainTextField.get(clipData);

                        if (TextUtils.isEmpty(currentContent)
                                || ClipboardKeyHolder.loadClipboardValue(mContext).equals(currentContent)) {
                            String strToProtect = ClipboardKeyHolder.getFakeClipboardValue(mContext);
                            // Only the plain-text field changes; the fragment's other fields keep
                            // their values.
                            valPlainTextField.set(clipData, strToProtect);
                        }
                    }
                    else {
                        // Any other data type is replaced entirely by a fake text clip.
                        String strToProtect = ClipboardKeyHolder.getFakeClipboardValue(mContext);
                        ClipboardDataText clipboardDataText = new ClipboardDataText();
                        clipboardDataText.SetText(strToProtect);
                        clipData = clipboardDataText;
                    }
                }
            }
            else {
                // Unrestricted reads return the delegate's data unchanged.
                clipData = delegatingClipboardManager.getData(mContext.getApplicationContext(), which);
            }
        } catch (Exception e) {
            // Every failure, reflection included, reaches callers as null, the same as an empty
            // clipboard.
            Logger3.error(TAG, e, "Could not set paste data to clipboard: ");
            clipData = null;
        }
        return clipData;
    }
 

}
