/*
 * Signals the start of a switch to the current session's switch tracker when the task runs.
 */
package com.youku.playerservice.statistics;

class SwitchStartTask implements Runnable{

    final PlayerTrackListener listener;

    SwitchStartTask(PlayerTrackListener listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.tracker.session.switchTracker
                .onSwitchStart();
    }
}
