/*
 * Builds and keeps the three search result fragments so that a new keyword can reach those already
 * created. Positions 0, 1 and 2 create a SearchResultFragment of type 2, 1 and 3 on first request,
 * each taking the keyword current at that moment.
 */
package apps.qinqinxiong.com.qqxopera.ui.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class SearchResultPagerAdapter extends FragmentPagerAdapter {

    /**
     * Static and overwritten by each constructor with the title count; getItem returns no fragment
     * above position 2, so the titles array should hold at most three entries.
     */
    private static int pageCount = 3;
    private String keyword;

    private String[] titles;

    private SearchResultFragment watchFragment;
    private SearchResultFragment listenFragment;
    private SearchResultFragment hotFragment;

    public SearchResultPagerAdapter(FragmentManager fm, String[] array_titles, String str_key)
    {
        super(fm);

        pageCount = array_titles.length;
        keyword = str_key;
        titles = array_titles;
    }

    public void setKeyword(String str_key)
    {
        // Fragments already built are updated, and each one skips a keyword equal to its own;
        // fragments built later take the new keyword.
        keyword = str_key;
        if (null != watchFragment)
            watchFragment.setKeyword(str_key);
        if (null != listenFragment)
            listenFragment.setKeyword(str_key);
        if (null != hotFragment)
            hotFragment.setKeyword(str_key);
    }

    @Override
    public Fragment getItem(int position)
    {
        switch (position) {
            case 0:
                // The framework asks for an item only when no fragment exists for that position;
                // the reference is kept so setKeyword can reach it.
                if (null == watchFragment)
                    watchFragment = SearchResultFragment.newInstance(2, keyword);
                return watchFragment;
            case 1:
                if (null == listenFragment)
                    listenFragment = SearchResultFragment.newInstance(1, keyword);
                return listenFragment;
            case 2:
                if (null == hotFragment)
                    hotFragment = SearchResultFragment.newInstance(3, keyword);
                return hotFragment;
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
