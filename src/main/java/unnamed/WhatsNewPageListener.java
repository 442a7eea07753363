/*
 * Forwards each ViewPager page selection to the activity's static goToPage, passing the activity
 * held since construction along with the new position.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import com.zalrenex.maas360.android.control.fragment.ui.WhatsNewActivity;

public class WhatsNewPageListener extends ViewPager.SimpleOnPageChangeListener
{
    final WhatsNewActivity activity;

    public WhatsNewPageListener(WhatsNewActivity a)
    {
        activity = a;
    }

    @Override
    public void onPageSelected(int position)
    {
        WhatsNewActivity.goToPage(activity, position);
    }

}
