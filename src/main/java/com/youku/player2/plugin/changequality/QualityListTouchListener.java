/*
 * Closes the quality list on any touch of its root view: it hides the view, calls the listener's
 * onDismiss and consumes the event.
 */
package com.youku.player2.plugin.changequality;

import android.view.MotionEvent;
import android.view.View;

class QualityListTouchListener implements View.OnTouchListener {
    final QualityListView view;

    QualityListTouchListener(QualityListView qualityListView) {
        this.view =qualityListView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.view.hide();
        view.listener.onDismiss();
        return true;
    }
}
