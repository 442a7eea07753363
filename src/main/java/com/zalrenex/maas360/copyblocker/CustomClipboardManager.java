/*
 * Clipboard wrapper that, while copy and paste are restricted, swaps copied text for a stored
 * value and screens what readers get back. All storage goes to delegatingClipboard. On set, the
 * first item's text is passed to ClipboardKeyHolder and the value it loads back is placed on the
 * clipboard; on get, an empty clip or one equal to that value is replaced by ClipboardKeyHolder's
 * fake value. Restriction applies whenever no checker is set or the checker reports it.
 */
package com.zalrenex.maas360.copyblocker;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.ServiceManager.ServiceNotFoundException;
import android.text.TextUtils;

import unnamed.ClipboardKeyHolder;

public class CustomClipboardManager extends ClipboardManager {

    /**
     * Stays null until setInstance is called, so getInstance can return null.
     */
    private static CustomClipboardManager instance = null;

    public static String MAAS_360_MIME_TYPE_IDENTIFIER = "maas360:content:clipboard:";
    /**
     * Static and shared by every instance; null means the restriction applies.
     */
    private static ICopypasteRestrictChecker copyPasteRestrictChecker = null;

    private ClipboardManager delegatingClipboard = null;
    private Context mContext = null;

    public static void setCopyPasteRestrictChecker(ICopypasteRestrictChecker copypasteRestrictChecker) {
        copyPasteRestrictChecker = copypasteRestrictChecker;
        // Forwarding the checker keeps both wrappers deciding restriction the same way.
        SamsungClipboardManager.setCopyPasteRestrictChecker(copypasteRestrictChecker);
    }

    @SuppressWarnings("deprecation")
    private CustomClipboardManager(Context context, Handler handler) throws ServiceNotFoundException {
        super(context, handler);
        mContext = context;
    }

    /**
     * cm receives every read and write and must be non-null before either clip method is used.
     */
    public CustomClipboardManager(Context context, Handler handler, ClipboardManager cm) throws ServiceNotFoundException {
        this(context, handler);
        delegatingClipboard = cm;
    }

    public static CustomClipboardManager getInstance() {
        return instance;
    }

    public static void setInstance(CustomClipboardManager mInstance) {
        instance = mInstance;
    }

    @Override
    public void setPrimaryClip(final ClipData clip) {

        String strToProtect = null;
        ClipData protectedClip = null;

        if (copyPasteRestrictChecker == null || copyPasteRestrictChecker.isDataProtectionRestrictCopyPaste()) {
            // Expects a non-null clip with at least one item; only the first item's text survives,
            // and null text becomes "".
            strToProtect = clip.getItemAt(0).getText() == null ? "" : clip.getItemAt(0).getText().toString();
            ClipboardKeyHolder.storeClipboardValue(mContext, strToProtect);
            // The clipboard receives what loadClipboardValue returns after storing, not the copied
            // text itself.
            strToProtect = ClipboardKeyHolder.loadClipboardValue(mContext);

            ClipData.Item item = new ClipData.Item(strToProtect);
            // Keeps the label and only the first MIME type of the original description.
            protectedClip = new ClipData(clip.getDescription().getLabel(), new String[] { clip.getDescription()
                    .getMimeType(0) }, item);

            delegatingClipboard.setPrimaryClip(protectedClip);
        }
        else {
            // Unrestricted clips pass through untouched.
            delegatingClipboard.setPrimaryClip(clip);
        }
    }

    @Override
    public ClipData getPrimaryClip() {
        ClipData clipData = null;

        if (copyPasteRestrictChecker == null || copyPasteRestrictChecker.isDataProtectionRestrictCopyPaste()) {
            ClipData protectedClip = null;
            clipData = delegatingClipboard.getPrimaryClip();
            if (clipData == null) {
                return null;
            }
            // A missing first item counts as empty content.
            CharSequence currentContent =
                    clipData.getItemAt(0) == null ? "" : clipData.getItemAt(0).getText();

            // Empty content or the stored marker value is replaced by the fake value
            if (!TextUtils.isEmpty(currentContent)
                    && !ClipboardKeyHolder.loadClipboardValue(mContext).equals(currentContent)) {
                // Non-empty text that differs from the stored value is returned with its original
                // clip.
                protectedClip = clipData;
            } else {
                // Example: right after a restricted copy the clipboard holds the stored value, so
                // a read gets the fake value instead; an empty clipboard gets it too.
                String strToProtect = ClipboardKeyHolder.getFakeClipboardValue(mContext);
                ClipData.Item item = new ClipData.Item(strToProtect);
                ClipData fakeData = new ClipData(clipData.getDescription().getLabel(), new String[] { clipData
                        .getDescription().getMimeType(0) }, item);
                protectedClip = fakeData;
            }
            clipData = protectedClip;
        }
        else {
            // Unrestricted reads return the delegate's clip unchanged.
            clipData = delegatingClipboard.getPrimaryClip();
        }

        return clipData;
    }

}
