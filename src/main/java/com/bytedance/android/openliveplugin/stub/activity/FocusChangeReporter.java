/*
 * Runnable that, when run, asks the live room service to report a window focus change, passing the
 * super activity's token field and the hosted target activity's canonical class name.
 */
package com.bytedance.android.openliveplugin.stub.activity;

import com.byazt.nj.mg;
import com.bytedance.android.live.base.api.IOuterLiveRoomService;
import com.bytedance.android.live.base.api.JavaCallsUtils;
import com.bytedance.android.openliveplugin.LivePluginHelper;

/**
 * Reports a window focus change of the hosted target activity to the live room service.
 */
class FocusChangeReporter implements Runnable {
    final StubActivity.SuperActivity superActivity;

    FocusChangeReporter(StubActivity.SuperActivity superActivity) {
        this.superActivity = superActivity;
    }

    @Override
    public void run() {
        IOuterLiveRoomService liveRoomService = LivePluginHelper.getLiveRoomService();
        // Skips the report when no service is available or no target activity is set, so nothing
        // is sent without a class name.
        if (liveRoomService != null && this.superActivity.mTargetActivity != null) {
            try {
                // The token is read by field name through JavaCallsUtils.
                liveRoomService.callExpandMethod("report_window_focus_change", JavaCallsUtils.getField(this.superActivity, "mToken"), this.superActivity.mTargetActivity.getClass().getCanonicalName());
            } catch (Throwable throwable) {
                // Any failure, including one from the field lookup, is caught and passed to mg.dj,
                // so run never throws to its caller.
                mg.dj(throwable);
            }
        }
    }
}
