/*
 * Hosts the video section as a tabbed pager backed by VideoPagerAdapter with five titled pages.
 * The layout is inflated in onCreateView, and the pager and tabs are found through getView() and
 * wired in onActivityCreated, which runs after the view exists.
 */
package apps.qinqinxiong.com.qqxopera.main;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qinqinxiong.apps.qqxopera.R;

public class VideoFragment extends Fragment  {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    public static VideoFragment newInstance() {
        VideoFragment fragment = new VideoFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.viewPager = getView().findViewById(R.id.video_pager);
        this.tabLayout = getView().findViewById(R.id.tl_video_fragment);

        // The fifth title labels the position the adapter fills with a collection list; the first
        // four line up in order with its ids.
        String[] titles = {"豫剧", "京剧", "梨园春", "评剧", "分类"};
        // Pages are added through the child fragment manager, so they live and are restored inside
        // this fragment.
        viewPager.setAdapter(new VideoPagerAdapter(getChildFragmentManager(), titles));
        viewPager.setCurrentItem(0);
        // Tabs are populated from the adapter's titles, so this call stays after setAdapter.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
