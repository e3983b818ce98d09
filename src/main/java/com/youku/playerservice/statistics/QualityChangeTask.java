/*
 * Records a quality change on the current session. The play tracker's quality state is reset
 * first, then the switch tracker receives the mode and the from and to qualities.
 */
package com.youku.playerservice.statistics;

class QualityChangeTask implements Runnable{
    final PlayerTrackListener listener;
    final int mode;
    final int fromQuality;
    final int toQuality;

    QualityChangeTask(PlayerTrackListener listener, int mode, int fromQuality, int toQuality){
        this.listener = listener;
        this.mode = mode;
        this.fromQuality = fromQuality;
        this.toQuality = toQuality;
    }

    @Override
    public void run() {
        // With no session, both the reset and the change notice are skipped.
        if (listener.tracker.session != null) {
            listener.tracker.session.playTracker.resetQualityState();
            listener.tracker.session.switchTracker.onQualityChange(mode, fromQuality,
                    toQuality);
        }
    }
}
