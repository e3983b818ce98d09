/*
 * Hosts the mine tab's pager. onCreateView inflates the layout; onActivityCreated, which runs
 * after it, finds the pager and tabs, attaches the page adapter and links the tabs to it.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qinqinxiong.apps.qqxopera.R;

/**
 * Mine tab: a ViewPager with tabs for video downloads, audio downloads and settings.
 */
public class MineFragment extends Fragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView is non-null here because onCreateView has already returned the inflated layout.
        this.viewPager = getView().findViewById(R.id.mine_pager);
        this.tabLayout = getView().findViewById(R.id.tl_mine_fragment);

        // MinePagerAdapter builds pages for these three positions only.
        String[] titles = {"视频下载", "音频下载", "设置"};
        // The child fragment manager ties the pages to this fragment's lifecycle rather than to
        // the activity's.
        viewPager.setAdapter(new MinePagerAdapter(getChildFragmentManager(), titles));
        viewPager.setCurrentItem(0);
        // The tabs take their labels from the adapter's page titles, so this call must follow
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }
}
