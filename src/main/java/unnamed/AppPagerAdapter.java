/*
 * Supplies a ViewPager with one ImageFragment per key, where position i uses the key at index i of
 * the given list. The page count is that list's size, read through the reference stored in the
 * constructor.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class AppPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> fragmentKeys;

    public AppPagerAdapter(FragmentManager fragmentManager, ArrayList<String> fragmentKeys) {
        super(fragmentManager);
        this.fragmentKeys = fragmentKeys;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageFragment.newInstance(fragmentKeys.get(position));
    }

    @Override
    public int getCount() {
        return fragmentKeys.size();
    }
}
