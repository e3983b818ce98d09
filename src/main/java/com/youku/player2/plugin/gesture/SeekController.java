/*
 * Turns a seek gesture into progress values posted on the player event bus. startSeek reads the
 * current position and duration and posts a start event, each scrollSeek moves the position and
 * posts a change event, and stopSeek posts the final position and resets it to -1. The calls are
 * expected in start, scroll, stop order, since scrollSeek relies on the progress and duration read
 * by startSeek; while disabled, all three do nothing.
 */
package com.youku.player2.plugin.gesture;

import android.view.View;

import com.youku.kubus.Event;
import com.youku.kubus.EventBus;
import com.youku.oneplayer.PlayerContext;

import java.util.HashMap;

public class SeekController {
    private GestureHost host;
    private View view;
    /**
     * The initial value is overwritten on the first scrollSeek.
     */
    private int stepSize = 5 * 1000;
    private int duration;
    private boolean enabled = true;
    /**
     * -1 outside a seek; a scrollSeek before startSeek starts from -1 with zero duration and
     * clamps to 0.
     */
    private int progress = -1;

    public SeekController(GestureHost host, View view) {
        this.host = host;
        this.view = view;
    }

    public void scrollSeek(float scrollSize) {
        if (!this.enabled) {
            return;
        }
        // Duration per pixel, quartered, by integer division; e.g. 600000 over a 1080px width
        // gives 555, then 138. The view must have a nonzero width, or this throws
        // ArithmeticException.
        stepSize = this.duration / this.view.getWidth() / 4;
        // Subtracts because scroll distances are previous minus current position: dragging right
        // gives a negative distance and advances progress, e.g. -10 * 138 adds 1380.
        progress = (int) (progress - (scrollSize * stepSize));
        // The result is clamped to the range 0..duration.
        if (progress > this.duration) {
            progress = this.duration;
        } else if (progress < 0) {
            progress = 0;
        }
        postSeekChanged(getPlayerContext().getEventBus(), progress, true);
    }

    public void stopSeek() {
        if (this.enabled) {
            postSeekStop(getPlayerContext().getEventBus(), progress, true);
            // Reset, so the next seek starts from the fresh position read by startSeek.
            progress = -1;
        }
    }

    public void startSeek() {
        if (this.enabled) {
            progress = getPlayerContext().getNativeConfig().getProgress();
            duration = getPlayerContext().getNativeConfig().getDuration();
            postSeekStart(getPlayerContext().getEventBus(), progress, true);
        }
    }

    public static void postSeekChanged(EventBus eventBus, int progress, boolean fromUser) {
        Event event = new Event("kubus://player/notification/on_seek_changed");
        // All three seek events carry this same map of progress and is_gesture; DlnaPlugin reads
        // progress from the stop event.
        HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("progress", progress);
        map.put("is_gesture", fromUser);
        event.data = map;
        eventBus.post(event);
    }

    public static void postSeekStop(EventBus eventBus, int progress, boolean fromUser) {
        Event event = new Event("kubus://player/notification/on_seek_stop");
        HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("progress", progress);
        map.put("is_gesture", fromUser);
        event.data = map;
        eventBus.post(event);
    }

    public static void postSeekStart(EventBus eventBus, int progress, boolean fromUser) {
        Event event = new Event("kubus://player/notification/on_seek_start");
        HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("progress", progress);
        map.put("is_gesture", fromUser);
        event.data = map;
        eventBus.post(event);
    }

    public PlayerContext getPlayerContext() {
        return host.getPlayerContext();
    }
}
