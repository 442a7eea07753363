/*
 * Relays content changes to the settings screen: on every change, whatever selfChange says, it
 * sends an empty message with what value 1 to the handler given at construction, which also runs
 * onChange itself.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.zalrenex.maas360.android.control.fragment.ui.CorporateSettingsFragment;

public class CorporateSettingsObserver extends ContentObserver {

    Handler handler;
    final CorporateSettingsFragment fragment;

    public CorporateSettingsObserver(final CorporateSettingsFragment fr, final Handler handler) {
        super(handler);
        fragment = fr;
        this.handler = handler;
    }

    @Override
    public void onChange(final boolean selfChange) {
        super.onChange(selfChange);
        handler.sendEmptyMessage(1);
    }

}
