/*
 * Supplies the other-video pages. Titles come from the caller's array, positions 0 to 3 get a
 * video list for the matching id, and any later position gets a collection list built with the
 * argument 3.
 */
package apps.qinqinxiong.com.qqxopera.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import apps.qinqinxiong.com.qqxopera.ui.video.CollectionListFragment;
import apps.qinqinxiong.com.qqxopera.ui.video.VideoListFragment;

public class OtherVideoPagerAdapter extends FragmentPagerAdapter {
    //页数，默认4个
    private static int    pageCount = 4;
    private String[] titles;

    public OtherVideoPagerAdapter(FragmentManager fm, String[] array_titles) {
        super(fm);
        pageCount = array_titles.length;
        titles = array_titles;
    }

    @Override
    public Fragment getItem(int position) {
        int[]  array_cids = {301, 302, 303, 306};

        // With five titles, position 4 falls to the else branch instead of indexing past
        // array_cids.
        if (position < 4)
            return VideoListFragment.newInstance(array_cids[position]);
        else
            return CollectionListFragment.newInstance(3);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
