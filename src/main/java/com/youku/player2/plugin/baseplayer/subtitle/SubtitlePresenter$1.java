package com.youku.player2.plugin.baseplayer.subtitle;

import com.youku.upsplayer.util.LogUtil;

class SubtitlePresenter$1 implements Runnable {
    final SubtitlePresenter this$0;

    SubtitlePresenter$1(SubtitlePresenter this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        int time = this.this$0.player.getCurrentPosition();
        // An endTime of 0 or less means there is no upper bound.
        if (time < this.this$0.startTime || (time > this.this$0.endTime && this.this$0.endTime > 0)) {
            LogUtil.d("SubtitlePresenter", "hideSubtitle()");
            this.this$0.hideSubtitle();
        }
        // This task reschedules itself every 500 ms. Only removeCallbacks in clear() stops it.
        this.this$0.handler.postDelayed(this, 500);
    }
}
