// Stand-in for the Youku player engine's mode manager (com.youku.oneplayer.ModeManager): the
// screen mode (0 small, 1 full) and the lock state are the session bus's last sticky events.
package com.youku.oneplayer;

import com.youku.cloud.player.PlayerSession;
import com.youku.kubus.Event;

public class ModeManager {
    private static final String SCREEN_MODE_CHANGED = "kubus://player/notification/on_screen_mode_changed";
    private static final String LOCK_STATE_CHANGED = "kubus://player/notification/on_screen_lock_state_changed";

    public static boolean isFullScreen(PlayerSession session) {
        Event event = session.getEventBus().getStickyEvent(SCREEN_MODE_CHANGED);
        return event != null && (Integer) event.data != 0;
    }

    public static void changeScreenMode(PlayerSession session, int mode) {
        Event event = new Event(SCREEN_MODE_CHANGED);
        event.data = mode;
        session.getEventBus().postSticky(event);
    }

    public static boolean isLockScreen(PlayerSession session) {
        Event event = session.getEventBus().getStickyEvent(LOCK_STATE_CHANGED);
        return event != null && (Boolean) event.data;
    }
}
