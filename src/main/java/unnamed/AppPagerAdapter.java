package unnamed;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * One image page per key. Positions index fragmentKeys directly, and the page count is its size.
 */
public class AppPagerAdapter extends ks {

    private ArrayList<String> fragmentKeys;

    public AppPagerAdapter(kn fragmentManager, ArrayList<String> fragmentKeys) {
        super(fragmentManager);
        this.fragmentKeys = fragmentKeys;
    }

    @Override
    public Fragment a(int position) {
        return ImageFragment.newInstance(fragmentKeys.get(position));
    }

    @Override
    public int b() {
        return fragmentKeys.size();
    }
}
