package unnamed;

import com.zalrenex.maas360.android.control.fragment.ui.WhatsNewActivity;

/**
 * Keeps the activity's current page in step with swipes in the pager.
 */
public class WhatsNewPageListener extends PageChangeAdapter
{
    final WhatsNewActivity activity;

    private WhatsNewPageListener(WhatsNewActivity a)
    {
        activity = a;
    }

    @Override
    public void onPageSelected(int position)
    {
        WhatsNewActivity.goToPage(activity, position);
    }

}
