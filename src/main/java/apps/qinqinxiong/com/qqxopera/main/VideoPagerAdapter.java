/*
 * Supplies the video pages: one per title passed in, a video list for the ids at positions 0 to 3,
 * and a collection list built with the argument 2 for any later position.
 */
package apps.qinqinxiong.com.qqxopera.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import apps.qinqinxiong.com.qqxopera.ui.video.CollectionListFragment;
import apps.qinqinxiong.com.qqxopera.ui.video.VideoListFragment;

public class VideoPagerAdapter extends FragmentPagerAdapter {
    //页数，默认5个
    private static int    pageCount = 5;
    private String[] titles;

    public VideoPagerAdapter(FragmentManager fm, String[] array_titles) {
        super(fm);
        pageCount = array_titles.length;
        titles = array_titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Indexed only when the position is below 4, so a fifth title reaches the else branch
        // instead of running past the array.
        int[]  array_cids = {202, 201, 220, 203};

        if (position < 4)
            return VideoListFragment.newInstance(array_cids[position]);
        else
           return CollectionListFragment.newInstance(2);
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
