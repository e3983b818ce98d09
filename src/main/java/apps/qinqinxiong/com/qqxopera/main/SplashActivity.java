/*
 * Gates the app launch. It shows a full-screen splash, requires the user to accept the privacy
 * policy, asks for phone-state and storage permissions at most once per 24 hours, and then either
 * shows a splash ad or waits and opens MainActivity. Control flows from onCreate to
 * checkPrivacyPolicy, then requestPermissions, then either loadSplashAd or a delayed message to
 * timeoutHandler; every ad callback ends in jumpToMain. The static flags privacyPageOpened and
 * mainOpened outlive a single instance and steer onResume and jumpToMain. When the activity is
 * started with the extra fromMain set, it only finishes instead of starting MainActivity.
 */
package apps.qinqinxiong.com.qqxopera.main;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.MainActivity;
import apps.qinqinxiong.com.qqxopera.config.AppConfig;
import apps.qinqinxiong.com.qqxopera.config.ConfigManager;
import apps.qinqinxiong.com.qqxopera.ui.mine.PrivacyActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qinqinxiong.apps.qqxopera.R;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

public class SplashActivity extends Activity{

    /**
     * Static so it stays set while PrivacyActivity is in front. The privacy link sets it; it is
     * cleared in onResume once the dialog is rebuilt, and by the permission dialog's button.
     */
    private static Boolean privacyPageOpened = false; //是否已打开隐私协议页面
    private Boolean pendingJump = false;
    /**
     * Lets jumpToMain act only once. It is reset in onCreate so each new splash can jump again;
     * the timeoutHandler path does not set it.
     */
    private static boolean mainOpened = false;
    private FrameLayout adContainer;
    /**
     * The privacy dialog, kept in a field so the link and button handlers and setDialogShowing can
     * reach it.
     */
    private AlertDialog dialog;

    /**
     * Fallback jump used when no ad is loaded. It ignores msg.what, so the codes 100 and 1 sent
     * below behave the same and differ only in delay.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean fromMain = getIntent().getBooleanExtra("fromMain", false);
            // 从主页面进入的不用跳转
            if (!fromMain) {
                final Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(mainIntent);
            }
            SplashActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // loadSplashAd adds the ad's view to this container.
        adContainer = findViewById(R.id.splash_container);
        // Cleared here because the static flag may still be true from an earlier splash instance
        // in the same process.
        mainOpened = false;
        checkPrivacyPolicy();

    }

    private void checkPrivacyPolicy() {
        final boolean privacyChecked = ConfigManager.getInstance().getBoolean("StrQQXConfigGroup", "b_qqxopera_privacy_check");

        // Once accepted, the value is stored under this group and key, so later launches skip the
        // dialog.
        if (privacyChecked) {
            App.getAppInstance().initUseTimeTracking();
            // 直接申请权限
            requestPermissions();
        } else {
            // 未同意隐私协议时弹出提示框
            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this,
                    R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setCancelable(false);
            builder.setTitle("重要提示");

            final String str_msg = "我们非常重视保护用户的个人隐私，您可以放心使用我们的App。我们建议您认真阅读我们的隐私政策。\n\n" +
                    ">>>查看：隐私协议<<<";

            SpannableString spannableString = new SpannableString(str_msg);
            //设置高亮
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.seg_high_color));
            // The span bounds are found by searching the message for the link text, so both spans
            // cover exactly those characters.
            int privacy_start = str_msg.indexOf("查看：隐私协议");
            int privacy_end = privacy_start + "查看：隐私协议".length();
            spannableString.setSpan(foregroundColorSpan, privacy_start, privacy_end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpan;
            clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    final Intent intent = new Intent(SplashActivity.this, PrivacyActivity.class);
                    startActivity(intent);
                    // Restores the showing flag before dismiss, because a refusal may have left it
                    // false and dismiss would then do nothing.
                    SplashActivity.this.setDialogShowing(true);
                    dialog.dismiss();

                    // Makes onResume rebuild this dialog when the user returns from the policy
                    // page, since the dialog was dismissed to open that page.
                    privacyPageOpened = true;
                }
            };
            spannableString.setSpan(clickableSpan, privacy_start, privacy_end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            Linkify.addLinks(spannableString, Linkify.ALL);

            builder.setMessage(spannableString);

            builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Saved before continuing so the dialog is not shown on the next launch.
                    ConfigManager.getInstance().saveBoolean("StrQQXConfigGroup", "b_qqxopera_privacy_check", true);
                    SplashActivity.this.setDialogShowing(true);
                    SplashActivity.this.dialog.dismiss();

                    App.getAppInstance().initUseTimeTracking();
                    // 直接申请权限
                    requestPermissions();
                }
            });

            builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Toast cancel_toast = Toast.makeText(SplashActivity.this, "只有同意才可以继续使用App奥", Toast.LENGTH_SHORT);
                    cancel_toast.setGravity(Gravity.BOTTOM, 0, 100);
                    cancel_toast.show();

                    // Leaves mShowing false, so the button's automatic dismiss does nothing and
                    // the dialog stays up until the user agrees.
                    SplashActivity.this.setDialogShowing(false);
                }
            });

            dialog = builder.create();
            dialog.show();

            // The message view exists only after show(). Without LinkMovementMethod, the
            // ClickableSpan would not receive taps.
            TextView msgTxt = dialog.findViewById(android.R.id.message);
            msgTxt.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Uses reflection to write the private mShowing field, two superclasses above the dialog's
     * runtime class. Passing false makes dismiss() return without closing; passing true lets the
     * next dismiss() close it. Any reflection failure is swallowed, and the dialog then behaves as
     * usual.
     */
    private void setDialogShowing(boolean canDismiss) {
        if (dialog == null){
            return;
        }

        Field field;
        try {
            field = dialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // mShowing 为 false 时 dismiss() 不会关闭对话框
            field.set(dialog, canDismiss);

        } catch (Exception e) {}
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Coming back from PrivacyActivity rebuilds and shows the privacy dialog; the flag is
        // cleared afterwards so later resumes skip this branch.
        if (privacyPageOpened) {
            checkPrivacyPolicy();
            privacyPageOpened = false;
        } else if (pendingJump) {
            jumpToMain();
            pendingJump = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private void jumpToMain() {
        // 如果已经跳过了，就不执行任何操作了
        if (mainOpened) {
            return;
        }

        // 在跳过之前要移除待执行的 Runnable
        if (timeoutHandler != null) {
            // Drops any pending fallback message so the delayed timeoutHandler jump cannot start
            // MainActivity a second time.
            timeoutHandler.removeCallbacksAndMessages(null);
        }

        boolean fromMain = getIntent().getBooleanExtra("fromMain", false);
        // 从主页面进入的不用跳转
        if (!fromMain) {
            final Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(mainIntent);
        }

        // Set before finish so later ad callbacks, such as a skip arriving after a timeout, return
        // at the guard above.
        mainOpened = true;
        finish();
    }

    /**
     * 动态权限申请
     */
    private void requestPermissions() {
        // Both results are checked together here. The dialog text below lists only the permissions
        // that are still missing.
        int read_phone_permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int write_storage_permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // 如果权限都允许了，就直接执行
        if (read_phone_permission == PackageManager.PERMISSION_GRANTED && write_storage_permission == PackageManager.PERMISSION_GRANTED) {
            App.getAppInstance().initUseTimeTracking();
            // 如果开启的话，就请求开屏广告
            if (AppConfig.adEnable && AppConfig.splashEnabled && App.getAppInstance().initTTAd()) {
                loadSplashAd();
            } else {
                // 否则等两秒，跳转到主页面
                timeoutHandler.sendEmptyMessageDelayed(100, 2000);
            }

            return;
        }

        /**
         * 上次申请权限的时间
         */
        long prior_time = ConfigManager.getInstance().getLong("StrQQXConfigGroup", "b_qqxopera_permission_check_time");
        // Zero is treated as never asked, so the else branch records the first request time.
        if (prior_time != 0) {
            // Elapsed milliseconds are divided by 3,600,000 to get hours. For example, a request
            // 10 hours ago gives 10 < 24, so the dialog and runtime request are skipped and launch
            // goes straight to the ad or a one-second delayed jump.
            long current_time = new Date().getTime();
            // 如果在24小时之内，就不要再次申请
            if (((double)(current_time - prior_time)/(double)(1000*60*60)) < 24) {
                // 如果开启的话，就请求开屏广告
                if (AppConfig.adEnable && AppConfig.splashEnabled && App.getAppInstance().initTTAd()) {
                    loadSplashAd();
                } else {
                    // 否则等一秒，跳转到主页面
                    timeoutHandler.sendEmptyMessageDelayed(1, 1000);
                }

                return;
            } else {
                // 重新保存申请权限的时间点
                ConfigManager.getInstance().saveLong("StrQQXConfigGroup", "b_qqxopera_permission_check_time", current_time);
            }
        } else {
            // 保存申请权限的时间点
            long current_time = new Date().getTime();
            // Stored before the dialog shows, so the 24-hour window starts even if the user leaves
            // without answering.
            ConfigManager.getInstance().saveLong("StrQQXConfigGroup", "b_qqxopera_permission_check_time", current_time);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setCancelable(false);
        builder.setTitle("本APP需获取的权限及其用途");
        String str_msg = "";
        // Each missing permission adds its own lines; storage adds two, because writing and
        // reading are described together.
        if (read_phone_permission != PackageManager.PERMISSION_GRANTED) {
            str_msg += "* 读取手机状态的权限，保证观看视频的过程中，可以正常接到来电及通话；\n";
        }
        if (write_storage_permission != PackageManager.PERMISSION_GRANTED) {
            str_msg += "* 写入外部存储卡的权限，用于缓存和下载音频、视频及图片资源；\n" +
                    "* 读取外部存储卡的权限，用于播放已经下载的音频、视频及图片资源；\n";
        }
        builder.setMessage(str_msg);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clears a leftover privacy flag so the dismiss listener below goes on to the
                // runtime request.
                privacyPageOpened = false;
            }
        });

        final AlertDialog dialog = builder.create();
        // The runtime request starts on dismiss, which the positive button triggers. Grant and
        // denial take the same path, so launch continues either way.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 未打开隐私协议页面时才申请权限
                if (!privacyPageOpened) {
                    AndPermission.with(SplashActivity.this)
                            .runtime()
                            .permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onGranted(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> data) {
                                    App.getAppInstance().initUseTimeTracking();
                                    // 如果开启的话，就请求开屏广告
                                    if (AppConfig.adEnable && AppConfig.splashEnabled && App.getAppInstance().initTTAd()) {
                                        loadSplashAd();
                                    } else {
                                        // 否则等两秒，跳转到主页面
                                        timeoutHandler.sendEmptyMessageDelayed(100, 2000);
                                    }
                                }
                            })
                            .onDenied(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> data) {
                                    App.getAppInstance().initUseTimeTracking();
                                    // 如果开启的话，就请求开屏广告
                                    if (AppConfig.adEnable && AppConfig.splashEnabled && App.getAppInstance().initTTAd()) {
                                        loadSplashAd();
                                    } else {
                                        // 否则等两秒，跳转到主页面
                                        timeoutHandler.sendEmptyMessageDelayed(100, 2000);
                                    }
                                }
                            })
                            .start();
                }
            }
        });
        dialog.show();
    }

    /**
     * Rechecks the same conditions as its callers and returns without loading when ads are off or
     * SDK setup reports failure. Every callback path below ends in jumpToMain, whose mainOpened
     * guard absorbs repeated calls.
     */
    private void loadSplashAd() {
        if (!AppConfig.adEnable || !AppConfig.splashEnabled) {
            return;
        }
        if (!App.getAppInstance().initTTAd()) {
            return;
        }

        //创建TTAdNative对象
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);

        //创建开屏广告请求参数AdSlot
        // The load gives up after 3500 ms (last argument), which is reported through onTimeout.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_AD_CODE_ID") //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        //请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                // The error message is logged as the event value before moving on.
                MobclickAgent.onEvent(App.getInstance(), "TT_SPLASH", message);
                jumpToMain();
            }

            @Override
            public void onTimeout() {
                jumpToMain();
                MobclickAgent.onEvent(App.getInstance(), "TT_SPLASH", "timeout");
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if(ad == null){
                    jumpToMain();
                    return;
                }
                //获取SplashView
                final View view = ad.getSplashView();
                // The ad is shown only if there is a view and a container and the activity is not
                // already finishing; otherwise launch moves on at once.
                if (view != null && adContainer != null && !SplashActivity.this.isFinishing()) {
                    adContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    adContainer.addView(view);
                } else {
                    jumpToMain();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        // Clicks and shows are only logged; the splash stays up until the ad is
                        // skipped or its time runs out.
                        MobclickAgent.onEvent(App.getInstance(), "TT_SPLASH", "click");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        MobclickAgent.onEvent(App.getInstance(), "TT_SPLASH", "show");
                    }

                    @Override
                    public void onAdSkip() {
                        // Skip and time-over both end the splash through jumpToMain.
                        jumpToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        MobclickAgent.onEvent(App.getInstance(), "TT_SPLASH", "timeout");
                        jumpToMain();
                    }
                });
            }
        }, 3500);

    }

}
