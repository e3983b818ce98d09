/*
 * Supplies the pages of an audio tab pager, one per title. The first four positions each show an
 * AudioListFragment bound to a fixed id, and any later position shows ACollectListFragment.
 */
package apps.qinqinxiong.com.qqxopera.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import apps.qinqinxiong.com.qqxopera.ui.audio.ACollectListFragment;
import apps.qinqinxiong.com.qqxopera.ui.audio.AudioListFragment;

public class AudioFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Static, so each constructor call sets the page count for every instance. The constructor
     * sets it to the number of titles.
     */
    private static int pageCount = 5;
    private String[] titles;

    public AudioFragmentAdapter(FragmentManager fm,String[] titles) {
        super(fm);
        pageCount = titles.length;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int i) {
    	int[] collect_ids = new int[] {102, 101, 103, 104};
    	// For example, i = 1 gives id 101, while i = 4 falls past the four ids and goes to the
    	// collect list.
    	if (i < collect_ids.length) {
    		return AudioListFragment.newInstance(collect_ids[i]);
    	}
    	else {
    		return ACollectListFragment.newInstance();
    	}
    }
    
    @Override
    public CharSequence getPageTitle(int position){
    	return titles[position];
    }
}
