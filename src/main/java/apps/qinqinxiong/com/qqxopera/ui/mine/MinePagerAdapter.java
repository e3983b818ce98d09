/*
 * Supplies the pages of a three-tab pager: two DownloadListFragment lists built with the arguments
 * 2 and 1, then a SettingFragment, with tab titles taken from the array passed in.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MinePagerAdapter extends FragmentPagerAdapter {

    /**
     * Static, so every constructor call overwrites it with its own title count, and all instances
     * report the last value set.
     */
    private static int pageCount = 3;
    private String[] titles;

    public MinePagerAdapter(FragmentManager fm, String[] array_titles)
    {
        super(fm);

        pageCount = array_titles.length;
        titles = array_titles;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return DownloadListFragment.newInstance(2);
            case 1:
                return DownloadListFragment.newInstance(1);
            case 2:
                return SettingFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) { return titles[position]; }
}
