/*
 * Supplies the download pager's pages and titles. getItem builds each tab's fragment lazily and
 * keeps it in a field, getPageTitle reads the titles array by position, and getCount comes from
 * that array's length.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages are fixed by position: 0 is video downloads, 1 is audio downloads. Each fragment is
 * created on first request and the same instance is returned afterwards.
 */
public class DownTabsAdapter extends FragmentPagerAdapter {
    private String[] titles;
    /**
     * This field is static, so the count is shared by every adapter instance and set by the most
     * recent constructor.
     */
    private static int pageCount = 2;

    private DowningVideoFragment videoFragment;
    private DowningAudioFragment audioFragment;

    public DownTabsAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        // The number of titles sets the page count, but only positions 0 and 1 have a fragment.
        pageCount = titles.length;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (videoFragment == null) {
                    videoFragment = new DowningVideoFragment();
                }
                return videoFragment;
            case 1:
                if (audioFragment == null) {
                    audioFragment = new DowningAudioFragment();
                }
                return audioFragment;
        }

        return null;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs an entry for every position from 0 to getCount minus one.
        return titles[position];
    }
}
