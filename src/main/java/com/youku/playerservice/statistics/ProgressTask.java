/*
 * Forwards a playback position to the heartbeat when one exists. The position and the buffer value
 * also go to the session's switch tracker.
 */
package com.youku.playerservice.statistics;

class ProgressTask implements Runnable{

    final PlayerTrackListener listener;
    final int currentPosition;
    final int buffer;

    ProgressTask(PlayerTrackListener listener, int currentPosition, int buffer){
        this.listener = listener;
        this.currentPosition = currentPosition;
        this.buffer = buffer;
    }
    @Override
    public void run() {
        if(listener.tracker.heartbeat != null){
            listener.tracker.heartbeat.onPosition(currentPosition);
        }
        // Only the heartbeat is optional here; the session must be non-null when this runs.
        listener.tracker.session.switchTracker
                .onProgress(currentPosition, buffer);
    }
}
