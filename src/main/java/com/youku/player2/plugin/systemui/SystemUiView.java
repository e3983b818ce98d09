/*
 * Applies system UI visibility flags to one view so the player can enter or leave immersive full
 * screen. Only the constructor, hideSystemUi and showSystemUi act; the layer methods do nothing or
 * return null or false.
 */
package com.youku.player2.plugin.systemui;

import android.os.Handler;
import android.view.View;

import com.youku.oneplayer.view.BasePresenter;

public class SystemUiView implements SystemUiLayer {
    private Handler handler = new Handler();
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // IMMERSIVE_STICKY lets a swipe reveal the bars briefly before they hide again, while
            // FULLSCREEN and HIDE_NAVIGATION remove the status and navigation bars.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // SYSTEM_UI_FLAG_VISIBLE is zero, so this also clears the immersive and hide flags set
            // by hideRunnable.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    };
    private View view;

    public void bindPresenter(SystemUiPresenter systemUiPresenter) {
    }

    @Override
    public void inflate() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void show() {
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public boolean isInflated() {
        return false;
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        bindPresenter((SystemUiPresenter) presenter);
    }

    public SystemUiView(View view) {
        this.view = view;
        // Lets the view be padded for the system bars.
        view.setFitsSystemWindows(true);
    }

    public void hideSystemUi() {
        // Runs at once on the caller's thread rather than being posted to the handler.
        this.hideRunnable.run();
    }

    public void showSystemUi() {
        this.showRunnable.run();
    }
}
