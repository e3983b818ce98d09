/*
 * Opens a URL with an ACTION_VIEW intent, starting the app directly when exactly one matches and
 * otherwise showing a dialog of all matches. The dialog path hands the outcome to
 * AppChooserListener and ChooserDismissListener, which share this object's chosen and
 * dialogShowing flags. The callback gets onOpened or onFailed.
 */
package com.youku.cloud.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.youku.cloud.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class  UrlOpener {
    private static final String TAG = UrlOpener.class.getSimpleName();

    /**
     * Set by AppChooserListener on a tap and read by ChooserDismissListener to decide whether to
     * report failure.
     */
    boolean chosen = false;
    /**
     * True from just before the chooser is shown until it is dismissed.
     */
    boolean dialogShowing = false;
    private Context context;

    final Context getContext() {
        return context;
    }

    public UrlOpener(Context context) {
        this.context = context;
    }

    public void open(String url, OpenCallback callback) {
        // Reset on each call so a tap in an earlier dialog does not count for this one.
        chosen = false;
        if (TextUtils.isEmpty(url)) {
            Logger.log(TAG, "无地址");
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }

        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            // Needed when the context is not an Activity, since starting an activity from other
            // contexts requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PackageManager pkg = getContext().getPackageManager();
            List<ResolveInfo> list_resolve_info = pkg.queryIntentActivities(intent, 0);

            // Any count other than one, including zero, goes on to the chooser; labels are added
            // in list order, so the tapped index matches resolves.
            if (list_resolve_info.size() == 1) {
                getContext().startActivity(intent);
                if (callback != null) {
                    callback.onOpened();
                }
                return;
            }

            // Several apps can handle the URL: let the user pick one
            List<String> app_name_list = new ArrayList<String>();
            for (ResolveInfo ele : list_resolve_info) {
                app_name_list.add(ele.loadLabel(getContext().getPackageManager()).toString());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("选择要打开的应用");
            builder.setItems(
                    app_name_list.toArray(new CharSequence[app_name_list.size()]),
                    new AppChooserListener(this, list_resolve_info, intent, callback));
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new ChooserDismissListener(this, callback));
            dialogShowing = true;
            dialog.show();

        } catch (Exception e) {
            Logger.log(TAG, "广告点击打开失败 e =" + e);
            if (callback != null) {
                callback.onFailed();
            }
        }
    }
}
