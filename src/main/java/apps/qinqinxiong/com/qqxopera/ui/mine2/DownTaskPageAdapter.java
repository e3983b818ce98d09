package apps.qinqinxiong.com.qqxopera.ui.mine2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages are fixed by position: 0 is video downloads, 1 is audio downloads. Each fragment is
 * created on first request and the same instance is returned afterwards.
 */
public class DownTaskPageAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private static int pageCount = 2;

    private DowningVideoFragment videoFragment;
    private DowningAudioFragment audioFragment;

    public DownTaskPageAdapter(FragmentManager fm, String[] titles) {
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
        return titles[position];
    }
}
