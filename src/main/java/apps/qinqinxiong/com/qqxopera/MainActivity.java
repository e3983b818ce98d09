/*
 * Hosts the main screen: a ViewPager driven by MainPagerAdapter, four tab bars mapped to pager
 * indexes 0 to 3, and a search bar that opens SearchActivity. Tab clicks only move the pager, and
 * onPageSelected is the one place that swaps icons, so tab clicks and swipes highlight the same
 * way. A back press with an empty fragment back stack asks for confirmation before ending the
 * process, destroying the screen stops the shared AudioPlayer, and resume and pause are reported
 * to MobclickAgent.
 */
package apps.qinqinxiong.com.qqxopera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import apps.qinqinxiong.com.qqxopera.main.MainPagerAdapter;
import apps.qinqinxiong.com.qqxopera.ui.audio.AudioPlayer;
import apps.qinqinxiong.com.qqxopera.ui.search.SearchActivity;

import com.qinqinxiong.apps.qqxopera.R;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private RelativeLayout videoTab, audioTab, otherTab, mineTab, searchLayout;
    private ImageView videoTabIcon, audioTabIcon, otherTabIcon, mineTabIcon;
    private AlertDialog exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // 隐藏ActionBar
        getSupportActionBar().hide();

        searchLayout = findViewById(R.id.rl_search);
        viewPager = findViewById(R.id.view_main);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        // With a limit of 4 and only indexes 0 to 3, every page lies within the limit of any
        // other, so all pages stay created and switching tabs never tears one down.
        viewPager.setOffscreenPageLimit(4);

        videoTab = findViewById(R.id.rl_tab_video);
        audioTab = findViewById(R.id.rl_tab_audio);
        otherTab = findViewById(R.id.rl_tab_other);
        mineTab = findViewById(R.id.rl_tab_mine);
        videoTabIcon = findViewById(R.id.img_video_tab);
        audioTabIcon = findViewById(R.id.img_audio_tab);
        otherTabIcon = findViewById(R.id.img_other_tab);
        mineTabIcon = findViewById(R.id.img_me_tab);

        // Page 0 is already current on a fresh pager, so no page-selected callback fires here; the
        // video icon is highlighted by hand on the next line.
        viewPager.setCurrentItem(0);
        videoTabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_look_selected));

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("search button clicked!!!");
                // The intent is built from the application context, but startActivity is called on
                // this activity, so it opens in the current task without extra flags.
                Intent intent = new Intent(App.getInstance(), SearchActivity.class);
                startActivity(intent);
            }
        });

        //实现点击切换页面
        videoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the call when the page is already showing; the same guard is used by each
                // tab below.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                }
            }
        });

        audioTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (1 != viewPager.getCurrentItem()) {
                    viewPager.setCurrentItem(1);
                }
            }
        });

        otherTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (2 != viewPager.getCurrentItem()) {
                    viewPager.setCurrentItem(2);
                }
            }
        });

        mineTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (3 != viewPager.getCurrentItem()) {
                    viewPager.setCurrentItem(3);
                }
            }
        });


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each case marks exactly one icon as selected and resets the other three, so only one tab
        // looks active. Positions outside 0 to 3 leave the icons as they are.
        switch (position) {
            case 0:
                videoTabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_look_selected));
                audioTabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_listen_normal));
                otherTabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_hot_normal));
                mineTabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_me_normal));
                break;
            case 1:
                videoTabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_look_normal));
                audioTabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_listen_selected));
                otherTabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_hot_normal));
                mineTabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_me_normal));
                break;
            case 2:
                videoTabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_look_normal));
                audioTabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_listen_normal));
                otherTabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_hot_selected));
                mineTabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_me_normal));
                break;
            case 3:
                videoTabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_look_normal));
                audioTabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_listen_normal));
                otherTabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_hot_normal));
                mineTabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_me_selected));
                break;
            default:break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        // 判断当前Activity中是否还有Fragment
        if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            super.onBackPressed();
        } else {
            // 没有 退出程序
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("确定要退出戏曲大观园？");
            // The confirm label sits on the negative button and ends the whole process with
            // System.exit, skipping the normal finish of the open activities; the cancel label on
            // the positive button just closes the dialog.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            // A new dialog is built on each such back press; the field holds only the most recent
            // one.
            exitDialog = builder.create();

            exitDialog.show();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared player once the activity is destroyed, so audio started from the main
        // screen does not keep playing after it.
        AudioPlayer.getInstance(App.getInstance()).stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 页面统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 页面统计
        MobclickAgent.onPause(this);
    }

}
