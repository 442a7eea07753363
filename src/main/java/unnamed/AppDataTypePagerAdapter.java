/*
 * Supplies one AppListFragment page per AppDataTypeDescriptor to a FragmentPagerAdapter, and uses
 * each descriptor's name as the tab title. Every fragment built in getItem is recorded by
 * position, so callers can later reach the live page through getCachedFragment. clearFragments
 * empties and drops that record, so it has to be the last call.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalrenex.maas360.android.appcatalog.model.AppDataTypeDescriptor;

import java.util.HashMap;
import java.util.List;

public class AppDataTypePagerAdapter extends FragmentPagerAdapter {
    private List<AppDataTypeDescriptor> descriptors;
    /**
     * Position-to-fragment record that only getItem fills; building a position again replaces the
     * earlier entry.
     */
    private HashMap<Integer,AppListFragment> fragments = new HashMap<>();


    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }

    public AppDataTypePagerAdapter(FragmentManager fm, List<AppDataTypeDescriptor> descriptors) {
        super(fm);
        this.descriptors=descriptors;
    }

    @Override
    public Fragment getItem(int position) {
        AppListFragment appListFragment=AppListFragment.newInstance(descriptors.get(position));
        fragments.put(position,appListFragment);
        return appListFragment;
    }

    public AppListFragment getCachedFragment(int position){
        // Returns null for a position the pager has not yet asked getItem to build.
        if(fragments.containsKey(position)){
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        // A null descriptor list counts as zero pages rather than failing.
        return descriptors!=null?descriptors.size():0;
    }

    public String getTitle(int position){
        return descriptors.get(position).getName();
    }

    /**
     * The map is null afterwards, so neither getCachedFragment nor getItem(int) may be called again.
     */
    public void clearFragments() {
        fragments.clear();
        fragments=null;
    }
}
