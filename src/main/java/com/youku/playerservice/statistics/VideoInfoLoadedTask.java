/*
 * Hands the player's current video info to the play tracker. It then copies the player's duration
 * and video type into the play tracker's duration and mediaType fields.
 */
package com.youku.playerservice.statistics;

class VideoInfoLoadedTask implements Runnable {

    final PlayerTrackListener listener;

    VideoInfoLoadedTask(PlayerTrackListener listener) {this.listener = listener;}
    @Override
    public void run() {
        listener.tracker.session.playTracker.onVideoInfoLoaded(listener.tracker.player
                .getCurrentVideoInfo());
        listener.tracker.session.playTracker.duration = listener.tracker.player.getDuration();
        listener.tracker.session.playTracker.mediaType = listener.tracker.player.getVideoType();
    }
}
