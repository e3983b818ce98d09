/*
 * Shows the settings page with two buttons. One asks for confirmation and then clears the
 * in-memory cache, the disk cache and the AppConfig.cacheDir directory; the other opens
 * PrivacyActivity. Listeners are attached in onActivityCreated, when the layout inflated by
 * onCreateView is reachable through getView().
 */
package apps.qinqinxiong.com.qqxopera.ui.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.config.AppConfig;
import apps.qinqinxiong.com.qqxopera.utils.FileUtils;
import apps.qinqinxiong.com.qqxopera.utils.cache.DiskCache;

import com.qinqinxiong.apps.qqxopera.R;

public class SettingFragment extends Fragment{

    private Button cleanButton;
    private Button privacyButton;

    public static SettingFragment newInstance()
    {
        return new SettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        cleanButton = getView().findViewById(R.id.btn_clean_setting);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingFragment.this.getContext());
                builder.setMessage("确定要清空缓存的音视频资源？");

                builder.setTitle(null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The toast is shown before any of the clearing calls below is made.
                        Toast.makeText(App.getInstance(), "已清空缓存！", Toast.LENGTH_SHORT).show();

                        // 清空内存缓存和磁盘缓存
                        DiskCache.getInstance().clearMemoryCache();
                        // Memory is cleared before disk, then FileUtils removes the files under
                        // AppConfig.cacheDir.
                        DiskCache.getInstance().clearDiskCache();

                        // 清空下载目录
                        FileUtils.clearDirectory(AppConfig.cacheDir);
                    }
                });

                // The empty handler exists only so the cancel button is shown; the dialog closes
                // itself when either button is pressed.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });


        privacyButton = getView().findViewById(R.id.btn_privacy);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity is the fragment's own, so the launch goes through the host
                // activity even though the intent was built with the application context.
                Intent intent = new Intent(App.getInstance(), PrivacyActivity.class);
                startActivity(intent);
            }
        });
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
