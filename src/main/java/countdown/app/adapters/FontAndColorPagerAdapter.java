/*
 * Backs a ViewPager with fragments and their titles in two parallel lists. addFragment appends to
 * both at once, so index i of each names the same page, and getCount reads only the fragment list.
 */
package countdown.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the font and colour screen. Pages and their tab titles keep the order in which
 * addFragment is called.
 */
public class FontAndColorPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private final List<String> mFragmentTitleList = new ArrayList<String>();

    public FontAndColorPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Pages are meant to be added before the pager shows them, because FragmentPagerAdapter learns
     * of a new count only through notifyDataSetChanged.
     */
    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
