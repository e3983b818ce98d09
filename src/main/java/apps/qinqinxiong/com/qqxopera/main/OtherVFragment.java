/*
 * Hosts a tabbed video pager. When its view is built, it inflates the layout and fills a ViewPager
 * with an OtherVFragmentAdapter over four fixed tab titles. It then links the TabLayout to that
 * pager so tabs and pages stay in step.
 */
package apps.qinqinxiong.com.qqxopera.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.qinqinxiong.apps.qqxopera.R;

public class OtherVFragment extends Fragment{
	private ViewPager viewPager;
	private TabLayout tabLayout;
	
	public OtherVFragment() {
		super();
	}
	
	public static OtherVFragment newInstance(){
		OtherVFragment fragment = new OtherVFragment();
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_other_v, container, false);
		viewPager = view.findViewById(R.id.ovideo_pager);
		tabLayout = view.findViewById(R.id.tl_ovideo_fragment);
		String[] titles = new String[] {"相声小品", "二人转", "二人台", "热歌"};
		// The child fragment manager is used because the pages are nested inside this fragment
		// rather than the activity.
		OtherVFragmentAdapter adapter = new OtherVFragmentAdapter(getChildFragmentManager(), titles);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// Called after the adapter is set, so the tabs are built from the adapter's page titles.
		tabLayout.setupWithViewPager(viewPager);
		return view;
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
}
