/*
 * Handles a tap in the chooser dialog that UrlOpener builds: it records the choice, restricts the
 * intent to the tapped app's package, starts it and reports success.
 */
package com.youku.cloud.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

class AppChooserListener implements DialogInterface.OnClickListener {
    final UrlOpener owner;
    final List resolves;
    final Intent intent;
    final OpenCallback callback;

    AppChooserListener(UrlOpener owner, List resolves, Intent intent, OpenCallback callback) {
        this.owner = owner;
        this.resolves = resolves;
        this.intent = intent;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set first so ChooserDismissListener, which reads the same UrlOpener, does not also
        // report failure.
        owner.chosen = true;
        ResolveInfo info = (ResolveInfo) resolves.get(which);
        intent.setPackage(info.activityInfo.packageName);
        owner.getContext().startActivity(intent);
        if (callback != null) {
            callback.onOpened();
        }
    }
}
