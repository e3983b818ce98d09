/*
 * Facade a host activity uses to embed and drive the player. The constructor builds a
 * PlayerSession and a PlayerContextSource that point at each other. Every other method forwards to
 * the session's activity callback manager, playback control, event bus or extras bundle. The host
 * must relay its own lifecycle callbacks, from onCreate to onDestroy, so the session follows the
 * activity. Lock, control and button visibility are changed by posting events on the session bus,
 * and button flags are also stored in extras so they can be read back.
 */
package com.youku.cloud.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.ViewGroup;

import com.youku.cloud.download.DownLoadManager;
import com.youku.download.DownInfo;
import com.youku.kubus.Event;
import com.youku.oneplayer.ModeManager;

public class YoukuPlayer {

    private PlayerSession session;

    private PlayerContextSource contextSource;

    /**
     * The constructor of player.
     *
     * @param activity the host activity
     */
    public YoukuPlayer(Activity activity) {
        // The context source needs the session, and the session is then given that source, so both
        // must exist in this order before any other method runs.
        session = new PlayerSession(activity);
        contextSource = new PlayerContextSource(session);
        session.setContextSource(contextSource);
        Log.d("YoukuPlayer","mPlayerContext "+session);
    }

    public void onCreate() {
        session.getActivityCallbackManager().onCreate();
    }

    public void onStart() {
        session.getActivityCallbackManager().onStart();
    }

    public void onPause() {
        session.getActivityCallbackManager().onPause();
    }

    public void onResume() {
        session.getActivityCallbackManager().onResume();
    }

    public void onStop() {
        session.getActivityCallbackManager().onStop();
    }

    public void onDestroy() {
        // Unregisters this object from the session bus before the session's own teardown runs.
        session.getEventBus().unregister(this);
        session.getActivityCallbackManager().onDestroy();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        session.getActivityCallbackManager().onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        session.getActivityCallbackManager().onWindowFocusChanged(hasFocus);
    }

    /**
     * Android will not add a view that already has a parent, so the root view is detached from any
     * current parent first. It is then added to fill the new container in both directions.
     */
    public void setDisplayContainer(ViewGroup container) {
        ViewGroup ori_container = session.getRootContainer();
        if (ori_container.getParent() != null) {
            ViewGroup pGrp = (ViewGroup) ori_container.getParent();
            pGrp.removeView(ori_container);
        }
        container.addView(ori_container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addPlayerListener(PlayerListener listener) {
        contextSource.addListener(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        contextSource.removeListener(listener);
    }

    /**
     * Starts the video at the quality stored in its download record, so the id must be one the
     * download manager knows. It passes false as the last argument, where playVideo passes true.
     */
    public void playLocalVideo(String vId, String vPassword) {
        DownInfo downInfo = DownLoadManager.getInstance().getDownInfoByVid(vId);
        session.startVideo(vId, vPassword, downInfo.getVideoQuality(), false);
    }

    public void playVideo(String vId, String vPassword) {
        // Uses 2 as the default definition.
        playVideo(vId, vPassword, 2);
    }

    /**
     * play the video of the id.
     *
     * @param vId the video id
     */
    public void playVideo(String vId, String vPassword, int definition) {
        session.startVideo(vId, vPassword, definition, true);
    }

    public void pause() {
        session.getPlaybackControl().pause();
    }

    public void start() {
        session.getPlaybackControl().start();
    }

    public void stop() {
        session.getPlaybackControl().stop();
    }

    public void release() {
        session.getPlaybackControl().release();
    }

    public void replay() {
        session.getPlaybackControl().replay();
    }

    /**
     * Seek to the target point.
     *
     * @param millisecond
     *            the target position in milliseconds
     */
    public void seekTo(int millisecond) {
        session.getPlaybackControl().seekTo(millisecond);
    }

    public int getCurrentPosition() {
        return session.getPlaybackControl().getCurrentPosition();
    }

    public boolean isLockScreen() {
        return ModeManager.isLockScreen(session);
    }

    public void setLockScreen(boolean isLock) {
        // Posted sticky so the last value stays on the bus and can be read back, as
        // isControlVisible does for its own event.
        Event lockEvent = new Event("kubus://player/notification/on_screen_lock_state_changed");
        lockEvent.data = isLock;
        session.getEventBus().postSticky(lockEvent);
    }

    public boolean isFullScreen() {
        return ModeManager.isFullScreen(session);
    }

    public void setFullScreen(boolean isFull) {
        // true maps to mode 1 and false to mode 0, the same two values
        // AdCountPlugin.toggleScreenMode switches between.
        int mode = isFull ? 1 : 0;
        ModeManager.changeScreenMode(session, mode);
    }

    public void setFullScreenButtonVisible(boolean visible) {
        // The value is written to extras before posting, because the event carries only the extras
        // key and subscribers read the flag from extras.
        session.getExtras().putBoolean("fullScreenButtonVisibility", visible);
        Event fullScreenBtnEvent = new Event("kubus://player/notification/button/visibility/", "fullScreenButtonVisibility");
        session.getEventBus().postSticky(fullScreenBtnEvent);
    }

    public boolean isFullScreenButtonVisible() {
        // Defaults to visible when the flag was never set.
        return session.getExtras().getBoolean("fullScreenButtonVisibility", true);
    }

    public void setBackButtonVisible(boolean visible) {
        session.getExtras().putBoolean("backButtonVisibility", visible);
        Event backBtnEvent = new Event("kubus://player/notification/button/visibility/", "backButtonVisibility");
        // Unlike the full-screen button event, this one is posted without the sticky option. Only
        // current subscribers receive it, while the extras flag stays for later readers such as
        // TopViewLayer.updateBackButton.
        session.getEventBus().post(backBtnEvent);
    }

    public boolean isBackButtonVisible() {
        return session.getExtras().getBoolean("backButtonVisibility", true);
    }

    public void setControlVisible(boolean visible) {
        Event event = new Event("kubus://player/notification/notify_control_show_change");
        event.data = visible;
        session.getEventBus().postSticky(event);
    }

    /**
     * Reads the last sticky control-visibility event. If setControlVisible was never called, there
     * is no event to read and the controls count as hidden.
     */
    public boolean isControlVisible() {
        Event event = session.getEventBus().getStickyEvent("kubus://player/notification/notify_control_show_change");
        return event != null && (Boolean)event.data;
    }

    public int getVideoWidth() {
        return session.getPlaybackControl().getVideoWidth();
    }

    public int getVideoHeight() {
        return session.getPlaybackControl().getVideoHeight();
    }
}
