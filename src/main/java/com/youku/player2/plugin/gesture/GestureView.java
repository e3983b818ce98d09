/*
 * A touch layer that feeds one- and two-finger input to a GestureHost, which must be set with
 * setHost before the first touch. onTouch handles two-finger pinches itself, comparing finger
 * spacing at the second finger's down and up. Single-finger events go to a GestureDetector whose
 * GestureListener writes gestureDirection, and this view reports the end of a classified gesture
 * on finger up or cancel.
 */
package com.youku.player2.plugin.gesture;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.layermanager.ILMLayerManager;
import com.youku.oneplayer.core.R;
import com.youku.oneplayer.view.LazyInflatedView;
import com.youku.oneplayer.view.ViewPlaceholder;

public class GestureView extends LazyInflatedView implements View.OnTouchListener {
    /**
     * Package-visible so GestureListener can call it directly.
     */
    GestureHost host;

    /**
     * -1 means no scroll direction has been chosen for the current touch; GestureListener sets it.
     */
    int gestureDirection;

    private GestureDetector gestureDetector;
    private double pinchDistance;
    private boolean gestureActive;

    public GestureView(Activity activity, ILMLayerManager<ViewGroup> layerManager, String layerTag) {
        super(activity, layerManager, layerTag);
    }

    @Override
    public ViewPlaceholder onCreateView(Context context) {
        return new ViewPlaceholder(context, R.layout.player_gesture_view);
    }

    public void setHost(GestureHost host) {
        this.host = host;
    }

    @Override
    protected void onInflate(View inflatedView) {
        // The detector exists only after inflation, which is also when the touch listener is
        // attached.
        gestureDetector = new GestureDetector(getContext(), new GestureListener(this));
        inflatedView.setOnTouchListener(this);
    }

    @Override public boolean onTouch(View view, MotionEvent event) {
        // Touches with three or more pointers are left unhandled.
        if (event.getPointerCount() >= 3) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            gestureActive = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Only touches that became scrolls report an end; taps leave the direction at -1.
            if (gestureDirection != -1) {
                host.onGestureEnd(gestureDirection);
            }
        }
        // The action is masked because pointer events carry the pointer index in the upper bits.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN && 2 == event.getPointerCount()) {
            pinchDistance = getPointerDistance(event);
            return true;
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP && 2 == event.getPointerCount()) {
            // A pinch ends the gesture: later events of that touch skip the detector until the
            // next ACTION_DOWN. Spreading the fingers reports true, e.g. 100px apart at the start
            // and 180px at release.
            gestureActive = false;
            host.onPinchEnd(getPointerDistance(event) > pinchDistance);
            return true;
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE && 2 == event.getPointerCount()) {
            // Two-finger moves are consumed without reaching the detector, so they never count as
            // scrolls.
            return true;
        }
        if (!gestureActive) {
            return false;
        }
        return gestureDetector.onTouchEvent(event);
    }

    private double getPointerDistance(MotionEvent event) {
        // Straight-line distance between the first two pointers; e.g. offsets of 30 and 40 give
        // 50.
        float offsetX = Math.abs(event.getX(0) - event.getX(1));
        float offsetY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(offsetX * offsetX + offsetY * offsetY);
    }
}
