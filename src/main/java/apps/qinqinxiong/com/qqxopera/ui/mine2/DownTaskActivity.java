/*
 * Hosts a downloads screen with two tabs, video and audio, backed by a ViewPager whose pages come
 * from DownTabsAdapter built with the tab titles. The TabLayout is bound with setupWithViewPager
 * after the pager's adapter is set, so it can build its tabs from that adapter. The header's back
 * button finishes the activity.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.qinqinxiong.apps.qqxopera.R;

public class DownTaskActivity extends FragmentActivity {


    private ImageButton backButton;
    private TextView titleView;
    private ViewPager viewPager;
    private DownTabsAdapter pagerAdapter;

    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_down_task);

        View view = findViewById(R.id.down_task_header);
        backButton = view.findViewById(R.id.btn_sec_back);
        titleView = view.findViewById(R.id.tv_title_sec);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownTaskActivity.this.finish();
            }
        });

        titleView.setText("下载任务");

        tabLayout = findViewById(R.id.tl_down_task);
        viewPager = findViewById(R.id.down_task_pager);

        // The title order here is the order handed to DownTabsAdapter, so the first title goes
        // with page 0, the page that setCurrentItem(0) opens on.
        String tabTitles[] = new String[]{"视频", "音频"};
        pagerAdapter = new DownTabsAdapter(getSupportFragmentManager(), tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        // Text of unselected tabs is black and the selected tab's text is red.
        tabLayout.setTabTextColors(Color.BLACK, Color.RED);
        tabLayout.setupWithViewPager(viewPager);
    }
}
