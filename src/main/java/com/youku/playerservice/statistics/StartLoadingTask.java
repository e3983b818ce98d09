/*
 * Starts a loading period on the session's statistics data and then its reporter. If the finish
 * tracker says an ad is playing, the task only logs and returns, recording nothing.
 */
package com.youku.playerservice.statistics;

import com.youku.logging.core.PlayerLog;

class StartLoadingTask implements Runnable{

    final PlayerTrackListener listener;

    StartLoadingTask(final PlayerTrackListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.tracker.session.finishTracker.isAdPlaying()) {
            PlayerLog.debug("NewPlayerTrack", "adv onStartLoading, just show loading.");
            return;
        }
        PlayerLog.debug("NewPlayerTrack", "onStartLoading ");

        // Statistics are updated before the reporter's startLoading call.
        listener.tracker.session.statisticsData.onStartLoading();
        listener.tracker.session.reporter.startLoading();
    }
}
