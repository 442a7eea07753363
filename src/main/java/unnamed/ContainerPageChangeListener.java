package unnamed;

import android.support.v4.view.ViewPager;

import com.zalrenex.maas360.android.control.container.ui.ContainerFragment;

/**
 * Listener to be notified when the currently selected page changes.
 * 
 */
public class ContainerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final ContainerFragment fragment;

    /**
     * Contructor.
     * @param fragment instance of the ContainerFragment.
     */
    public ContainerPageChangeListener(final ContainerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Dot selection is skipped while the fragment has no page dots.
     */
    @Override
    public void onPageSelected(final int arg0) {
        // Change the selected dot
        if (ContainerFragment.getPageDots(fragment) != null) {
            ContainerFragment.selectDot(fragment, arg0);
        }

    }
}
