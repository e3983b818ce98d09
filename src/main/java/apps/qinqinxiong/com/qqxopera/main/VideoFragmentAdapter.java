/*
 * Feeds a video tab pager with one page per title. Positions 0 to 3 show a VideoListFragment for a
 * fixed id, and any later position shows a VCollectListFragment created with 1.
 */
package apps.qinqinxiong.com.qqxopera.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import apps.qinqinxiong.com.qqxopera.ui.video.VCollectListFragment;
import apps.qinqinxiong.com.qqxopera.ui.video.VideoListFragment;

public class VideoFragmentAdapter extends FragmentPagerAdapter {
    private static int pageCount = 5;
    private String[] titles;

    public VideoFragmentAdapter(FragmentManager fm,String[] titles) {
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
    	int[] collect_ids = new int[] {100, 102, 101, 103};
    	// For example, position 1 gives id 102, while position 4 falls past the four ids and takes
    	// the else branch.
    	if (position < collect_ids.length) {
    		return VideoListFragment.newInstance(collect_ids[position]);
    	}
    	else {
    		return VCollectListFragment.newInstance(1);
    	}
    	
    }
    
    @Override
    public CharSequence getPageTitle(int position){
    	return titles[position];
    }
}
