/*
 * Turns GestureDetector callbacks into GestureHost calls for the owning GestureView. Taps are
 * forwarded as they are, while scrolls are classified once per touch into a direction code written
 * into the view's shared gestureDirection field. onDown resets the code to -1, the first onScroll
 * fixes it, and every scroll then reports its delta along that axis.
 */
package com.youku.player2.plugin.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.youku.logging.core.PlayerLog;

class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final GestureView gestureView;

    GestureListener(GestureView gestureView) {
        this.gestureView = gestureView;
    }

    @Override public boolean onSingleTapUp(MotionEvent e) {
        PlayerLog.debug("GestureView", "GestureListener.onSingleTapUp()");

        return super.onSingleTapUp(e);
    }

    @Override public boolean onSingleTapConfirmed(MotionEvent e) {
        PlayerLog.debug("GestureView", "GestureListener.onSingleTapConfirmed()");

        // Uses confirmed single taps, so the first tap of a double tap does not also trigger
        // onSingleTap.
        gestureView.host.onSingleTap();

        return super.onSingleTapConfirmed(e);
    }

    @Override public boolean onDoubleTap(MotionEvent e) {
        PlayerLog.debug("GestureView", "GestureListener.onDoubleTap");

        // A host returning true consumes the double tap; otherwise the default handling applies.
        if (gestureView.host.onDoubleTap()) {
            return true;
        }
        return super.onDoubleTap(e);
    }

    @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (gestureView.gestureDirection == -1) {
            // 1: horizontal, 3: vertical on the right half, 2: vertical on the left half
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                gestureView.gestureDirection = 1;
                gestureView.host.onGestureStart(gestureView.gestureDirection);
            } else {
                // Vertical scrolls are split at the view's horizontal midpoint, measured from
                // where the touch went down.
                if (e1.getX() > gestureView.getInflatedView().getWidth() / 2) {
                    gestureView.gestureDirection = 3;
                    gestureView.host.onGestureStart(gestureView.gestureDirection);
                } else {
                    gestureView.gestureDirection = 2;
                    gestureView.host.onGestureStart(gestureView.gestureDirection);
                }

            }
        }

        // Horizontal gestures report distanceX and vertical ones distanceY, truncated to int; the
        // detector gives previous minus current position, so dragging 10px right reports -10.
        gestureView.host.onGestureScroll(gestureView.gestureDirection, (int) (gestureView.gestureDirection == 1 ? distanceX : distanceY));

        return true;
    }

    @Override public boolean onDown(MotionEvent e) {
        // Returning true makes the detector report the down as handled, so the view keeps
        // receiving the rest of the touch.
        gestureView.gestureDirection = -1;
        return true;
    }
}
