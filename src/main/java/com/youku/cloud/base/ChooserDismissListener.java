/*
 * Runs when the chooser dialog closes: it clears the showing flag and reports failure only when no
 * app was tapped, since a tap sets chosen first.
 */
package com.youku.cloud.base;

import android.content.DialogInterface;

class ChooserDismissListener implements DialogInterface.OnDismissListener {
    final UrlOpener owner;
    final OpenCallback callback;

    ChooserDismissListener(UrlOpener owner, OpenCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.dialogShowing = false;
        if (!owner.chosen && callback != null) {
            callback.onFailed();
        }
    }
}
