/*
 * Supplies the pages of the audio tab: one title per page from the array passed in, a list
 * fragment for each id at the first four positions, and a collect list for any later position.
 */
package apps.qinqinxiong.com.qqxopera.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import apps.qinqinxiong.com.qqxopera.ui.audio.AudioListFragment;
import apps.qinqinxiong.com.qqxopera.ui.audio.CollectListFragment;

public class AudioPagerAdapter extends FragmentPagerAdapter {
    //页数，默认5个
    private static int    pageCount = 5;
    private String[] titles;

    public AudioPagerAdapter(FragmentManager fm, String[] array_titles) {
        super(fm);
        pageCount = array_titles.length;
        titles = array_titles;
    }

    @Override
    public Fragment getItem(int position) {
        int[]  array_cids = {102, 101, 103, 104};

        // Positions 0 to 3 index array_cids; with five titles, position 4 takes the else branch
        // and gets the collect list.
        if (position < 4)
            return AudioListFragment.newInstance(array_cids[position]);
        else
            return CollectListFragment.newInstance();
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
