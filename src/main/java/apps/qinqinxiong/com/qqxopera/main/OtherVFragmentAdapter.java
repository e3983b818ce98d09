/*
 * Maps each tab position to a VideoListFragment bound to one of four fixed ids. It takes the tab
 * count and labels from the titles passed in.
 */
package apps.qinqinxiong.com.qqxopera.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import apps.qinqinxiong.com.qqxopera.ui.video.VideoListFragment;

public class OtherVFragmentAdapter extends FragmentPagerAdapter {
    private static int pageCount = 4;
    private String[] titles;

    public OtherVFragmentAdapter(FragmentManager fm,String[] titles) {
        super(fm);
        pageCount = titles.length;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
    	int[] collect_ids = new int[] {201, 202, 203, 204};
        // The position indexes the id array directly, so titles may hold at most four entries. For
        // example, position 2 yields id 203.
        return VideoListFragment.newInstance(collect_ids[position]);
    }
    
    @Override
    public CharSequence getPageTitle(int position){
    	return titles[position];
    }
}
