/*
 * Reacts to system audio-focus changes for a BasePlayerPlugin, reading and writing its
 * pausedByFocus flag and player. A transient loss pauses playback and marks it as paused by focus.
 * A later gain resumes only playback that this listener paused. A permanent loss gives up focus
 * through releaseAudioFocus.
 */
package com.youku.player2.plugin.baseplayer;

import android.media.AudioManager;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    final BasePlayerPlugin plugin;

    AudioFocusListener(BasePlayerPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (!plugin.pausedByFocus || plugin.player.isPlaying()) {
                    return;
                }
                // The flag is cleared before play, so a repeated gain cannot resume twice.
                plugin.pausedByFocus = false;
                plugin.player.play();

                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

                if (plugin.player.isPlaying()) {
                    plugin.pausedByFocus = true;
                    plugin.pauseAdvertisement();
                    plugin.requestResumePlay();
                    plugin.player.pause();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:

                if (plugin.player.isPlaying()) {
                    plugin.pauseAdvertisement();
                }
                // A permanent loss does not set pausedByFocus, so a later gain will not resume
                // playback.
                plugin.releaseAudioFocus();
                break;

            default:
                break;
        }
    }
}
