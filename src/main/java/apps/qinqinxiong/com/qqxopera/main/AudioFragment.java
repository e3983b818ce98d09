/*
 * Hosts the audio section: a tabbed pager whose five pages come from AudioPagerAdapter, plus an
 * optional player control. The layout is inflated in onCreateView, and only later, in
 * onActivityCreated, are the pager, tab strip and control looked up through getView() and wired,
 * so that order must hold.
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

import apps.qinqinxiong.com.qqxopera.ui.audio.AudioPlayerControl;

import com.qinqinxiong.apps.qqxopera.R;

public class AudioFragment extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * May be null when the inflated layout has no view with this id, which is why it is checked
     * before use.
     */
    private AudioPlayerControl playControl;

    public static AudioFragment newInstance() {
        AudioFragment fragment = new AudioFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.viewPager = getView().findViewById(R.id.audio_pager);
        this.tabLayout = getView().findViewById(R.id.tl_audio_fragment);
        this.playControl = getView().findViewById(R.id.audio_play_control);

        // The array length sets the adapter's page count; the fifth title labels the position the
        // adapter fills with the collect list.
        String[] titles = {"豫剧", "京剧", "评剧", "曲剧", "分类"};
        // The child fragment manager keeps the page fragments nested inside this fragment rather
        // than in the activity.
        viewPager.setAdapter(new AudioPagerAdapter(getChildFragmentManager(), titles));
        viewPager.setCurrentItem(0);
        // Called after setAdapter so the tabs are built from the adapter's getPageTitle values.
        tabLayout.setupWithViewPager(viewPager);

        if (this.playControl !=  null) {
            this.playControl.setUpdating(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio, container, false);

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
