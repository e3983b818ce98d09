// Stand-in for the Youku player engine's context source (com.youku.cloud.player.PlayerContextSource):
// holds the PlayerListeners, tells them what the session reports, and turns the session bus's
// screen-mode and control-visibility events into their UI callbacks.
package com.youku.cloud.player;

import com.youku.kubus.Event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers itself on the session's bus when built; screen-mode events must carry an Integer,
 * non-zero meaning full screen, and control events a Boolean.
 */
public class PlayerContextSource {
    private final List<PlayerListener> listeners = new CopyOnWriteArrayList<>();

    public PlayerContextSource(PlayerSession session) {
        session.getEventBus().register(this);
    }

    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    public void onEvent(Event event) {
        if ("kubus://player/notification/on_screen_mode_changed".equals(event.type)) {
            for (PlayerListener listener : listeners) {
                listener.onScreenModeChanged((Integer) event.data != 0);
            }
        } else if ("kubus://player/notification/notify_control_show_change".equals(event.type)) {
            for (PlayerListener listener : listeners) {
                listener.onControlVisibilityChange((Boolean) event.data);
            }
        }
    }

    void notifyRealVideoStart() {
        for (PlayerListener listener : listeners) {
            listener.onRealVideoStart();
        }
    }

    void notifyComplete() {
        for (PlayerListener listener : listeners) {
            listener.onComplete();
        }
    }

    void notifyError(int what, String extra) {
        for (PlayerListener listener : listeners) {
            listener.onError(what, extra);
        }
    }
}
