// Stand-in for the Youku cloud player SDK's listeners (com.youku.cloud.player.PlayerListener): the
// playback callbacks and the player-UI callbacks in one class; each does nothing until overridden.
package com.youku.cloud.player;

public class PlayerListener {

    public void onAdVideoStart() {
    }

    public void onRealVideoStart() {
    }

    public void onComplete() {
    }

    public void onError(int what, String extra) {
    }

    public void onBackButtonPressed() {
    }

    public void onScreenModeChanged(boolean isFullScreen) {
    }

    public void onControlVisibilityChange(boolean isShow) {
    }
}
