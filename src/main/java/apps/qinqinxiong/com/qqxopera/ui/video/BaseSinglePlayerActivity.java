/*
 * Ties a YoukuPlayer to an Activity by forwarding lifecycle, configuration and focus callbacks to
 * it. The player is built in onCreate and every later callback uses it, so subclasses must call
 * super.onCreate first.
 */
package apps.qinqinxiong.com.qqxopera.ui.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.youku.cloud.player.YoukuPlayer;

/**
 * Base of the full-screen player: creates one YoukuPlayer for this activity in onCreate, hands it
 * the activity lifecycle and releases it in onDestroy.
 */
public class BaseSinglePlayerActivity extends Activity {

    protected YoukuPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = new YoukuPlayer(this);
        player.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        player.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.onResume();
    }

    @Override
    protected void onPause() {
        // The player hears about pause and stop before the activity's own handling, the reverse of
        // the order used for start and resume.
        player.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        player.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // release runs before the player's onDestroy and before the activity itself is torn down.
        player.release();
        player.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android delivers this only for changes the activity declares it handles itself.
        player.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        player.onWindowFocusChanged(hasFocus);
    }
}
