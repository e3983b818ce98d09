/*
 * Supplies a two-page search result pager whose fragments are created lazily on first request and
 * then kept in fields, so the same audio (type 1) and video (type 2) instances are reused. A new
 * keyword is pushed straight into whichever of those fragments already exist.
 */
package apps.qinqinxiong.com.qqxopera.ui.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Two tabs: position 0 holds audio results (type 1) and position 1 holds video results (type 2).
 */
public class SearchResultPageAdapter extends FragmentPagerAdapter {
    private String query;
    private String[] titles;

    private SearchResultFragment audioFragment;
    private SearchResultFragment videoFragment;

    private static int pageCount = 2;
    /**
     * The page count comes from the length of titles, so titles needs an entry for every position
     * getPageTitle is asked about.
     */
    public SearchResultPageAdapter(FragmentManager fm, String[] titles, String query) {
        super(fm);
        this.pageCount = titles.length;
        this.query = query;
        this.titles = titles;
    }


    public void updateQuery(String query) {
        if (audioFragment != null) {
            audioFragment.setKeyword(query);
        }
        if (videoFragment != null) {
            videoFragment.setKeyword(query);
        }

    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 yield null.
        switch (position) {
            case 0:
                if (audioFragment == null) {
                    audioFragment = SearchResultFragment.newInstance(1, this.query);

                }
                return audioFragment;
            case 1:
                if (videoFragment == null) {
                    videoFragment = SearchResultFragment.newInstance(2, this.query);
                }
                return videoFragment;
            default:
                return null;
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
