/*
 * Supplies one page fragment per what's-new entry. Both the count and each page read the
 * activity's entry list through WhatsNewActivity.getEntries, so that list must not change while
 * paging.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalrenex.maas360.android.control.fragment.model.WhatsNewEntry;
import com.zalrenex.maas360.android.control.fragment.ui.WhatsNewActivity;

public class WhatsNewPagerAdapter extends FragmentPagerAdapter
{
    final WhatsNewActivity activity;

    public WhatsNewPagerAdapter(WhatsNewActivity a, FragmentManager fm)
    {
        super(fm);
        activity = a;
    }

    @Override
    public int getCount()
    {
        return WhatsNewActivity.getEntries(activity).size();
    }

    @Override
    public Fragment getItem(int position)
    {
        // The position indexes the same list that getCount sizes.
        return WhatsNewPageFragment.newInstance(WhatsNewActivity.getEntries(activity).get(position));
    }

}
