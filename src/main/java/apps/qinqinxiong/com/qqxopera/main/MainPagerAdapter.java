/*
 * Supplies the four top-level pages in fixed order: video, audio, other video and the mine page.
 */
package apps.qinqinxiong.com.qqxopera.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import apps.qinqinxiong.com.qqxopera.ui.mine.MineFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {


    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0: return VideoFragment.newInstance();
            case 1: return AudioFragment.newInstance();
            case 2: return OtherVideoFragment.newInstance();
            case 3: return MineFragment.newInstance();

        }

        // Reached only for positions outside 0 to 3, and getCount keeps the pager from asking for
        // those.
        return null;
    }

    @Override
    public int getCount() {
        return 4;
    }

}
