/*
 * Hosts the other-video section as a tabbed pager backed by OtherVideoPagerAdapter. Unlike the
 * other section fragments, it inflates the layout and wires the pager and tabs in onCreateView.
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

public class OtherVideoFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;


    public static OtherVideoFragment newInstance() {
        OtherVideoFragment fragment = new OtherVideoFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_other_v, container, false);

        // Looked up on the freshly inflated view v, because getView() still returns null until
        // onCreateView has returned.
        this.viewPager = v.findViewById(R.id.ovideo_pager);
        this.tabLayout = v.findViewById(R.id.tl_ovideo_fragment);


        // Five titles give five pages: the first four map to list ids in the adapter and the last
        // to its collection list.
        String[] titles = {"小品", "相声", "二人转", "广场舞", "分类"};
        viewPager.setAdapter(new OtherVideoPagerAdapter(getChildFragmentManager(), titles));
        viewPager.setCurrentItem(0);
        // Must follow setAdapter so the tabs take their labels from the adapter.
        tabLayout.setupWithViewPager(viewPager);

        return v;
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
