/*
 * Plays a video full-screen in landscape through the player inherited from
 * BaseSinglePlayerActivity, with previous and next buttons that move through PlayQueue. The first
 * id comes from the "vId" extra. Later videos come from PlayQueue on button taps, on completion
 * and on errors, and each goes through playVideo, which picks local or streamed playback based on
 * download state. PlayerEventListener keeps the overlay buttons in step with the player's
 * controls, covers the screen during ads and errors, and records history once the real video
 * starts.
 */
package apps.qinqinxiong.com.qqxopera.ui.video;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.ad.tt.BannerAdView;
import apps.qinqinxiong.com.qqxopera.config.AppConfig;
import apps.qinqinxiong.com.qqxopera.config.ConfigManager;
import apps.qinqinxiong.com.qqxopera.download.VideoDownloadManager;
import apps.qinqinxiong.com.qqxopera.modal.HistoryManager;
import apps.qinqinxiong.com.qqxopera.modal.MediaModal;
import apps.qinqinxiong.com.qqxopera.modal.PlayQueue;
import apps.qinqinxiong.com.qqxopera.ui.audio.AudioPlayer;
import apps.qinqinxiong.com.qqxopera.utils.ReportHelper;

import com.qinqinxiong.apps.qqxopera.R;
import com.umeng.analytics.MobclickAgent;
import com.youku.cloud.player.PlayerListener;

public class YKVideoPlayerActivity extends BaseSinglePlayerActivity {

	/**
	 * The id currently given to the player; it is replaced each time the queue moves.
	 */
	private String videoUrl;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private RelativeLayout adCover;
	private ViewGroup playerContainer;
	private ImageButton backButton;
	private BannerAdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Audio is paused first so that it does not play over the video.
		AudioPlayer.getInstance(App.getInstance()).pause();
		// readIntent and initViews must run before the player is attached and started, because
		// those steps set videoUrl and playerContainer.
		readIntent();
		initViews();

		player.setDisplayContainer(playerContainer);
		player.addPlayerListener(new PlayerEventListener());
		playVideo(this.videoUrl);
		showAdView(true);
		MobclickAgent.onEvent(this, "UM_PLAY", "video");
	}

	private void playVideo(String vid) {
		// A finished download plays from local storage; anything else is streamed.
		if (VideoDownloadManager.getInstance().isDone(vid)) {
			player.playLocalVideo(vid, AppConfig.ykSecret);
		} else {
			player.playVideo(vid, AppConfig.ykSecret, 4);
		}
	}

	private void initViews() {
		setContentView(R.layout.activity_ykvideo_player);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		this.playerContainer = findViewById(R.id.demo_cloud_screen_player_container_view_full);
		this.prevButton = findViewById(R.id.btn_video_play_prev);
		this.nextButton = findViewById(R.id.btn_video_play_next);
		this.adCover = findViewById(R.id.ad_cover);
		this.backButton = findViewById(R.id.btn_video_back);
		this.backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MediaModal video;

				// If the queue returns null, nothing changes and no play is recorded.
				video = PlayQueue.getInstance().previous();
				if (video != null) {
					videoUrl = video.strUrl;
					playVideo(videoUrl);
					ReportHelper.recordPlay(video.nRid);
					MobclickAgent.onEvent(App.getInstance(),
							"UM_PLAY", "video");
				}
			}
		});
		this.nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MediaModal video;

				video = PlayQueue.getInstance().next();
				if (video != null) {
					videoUrl = video.strUrl;
					playVideo(videoUrl);
					ReportHelper.recordPlay(video.nRid);
					MobclickAgent.onEvent(App.getInstance(),
							"UM_PLAY", "video");
				}
			}
		});

		// Both buttons start hidden and disabled, and PlayerEventListener shows them only while
		// the player's controls are visible.
		this.nextButton.setVisibility(View.GONE);
		this.nextButton.setEnabled(false);
		this.prevButton.setVisibility(View.GONE);
		this.prevButton.setEnabled(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A full-screen ad is shown after the player closes.
		App.getAppInstance().showFullScreenAd();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private void readIntent() {
		this.videoUrl = getIntent().getStringExtra("vId");
	}

	private class PlayerEventListener extends PlayerListener {
		/**
		 * True until the controls are shown for the first time; only later shows raise the buttons
		 * to the front.
		 */
		private boolean firstControlShow;

		public PlayerEventListener() {
			super();
			this.firstControlShow = true;
		}

		@Override
		public void onBackButtonPressed() {
			onBackPressed();
		}

		@Override
		public void onScreenModeChanged(boolean isFullScreen) {
			if (isFullScreen) {
				player.setDisplayContainer(playerContainer);
			}
		}

		@Override
		public void onControlVisibilityChange(boolean isShow) {
			if (isShow) {
				nextButton.setVisibility(View.VISIBLE);
				nextButton.setEnabled(true);
				prevButton.setVisibility(View.VISIBLE);
				prevButton.setEnabled(true);
				if (this.firstControlShow) {
					this.firstControlShow = false;
				} else {
					// From the second show onward, both buttons are moved to the top of their
					// parent's drawing order.
					prevButton.bringToFront();
					nextButton.bringToFront();
				}
			} else {
				nextButton.setVisibility(View.GONE);
				nextButton.setEnabled(false);
				prevButton.setVisibility(View.GONE);
				prevButton.setEnabled(false);
			}
		}

		@Override
		public void onComplete() {
			super.onComplete();

			MediaModal video;

			// Playback carries on with the next queued video; if next returns null, nothing more
			// is started.
			video = PlayQueue.getInstance().next();
			if (video != null) {
				videoUrl = video.strUrl;
				playVideo(videoUrl);
				ReportHelper.recordPlay(video.nRid);
				MobclickAgent.onEvent(App.getInstance(), "UM_PLAY", "video");
			}
		}

		@Override
		public void onAdVideoStart() {
			super.onAdVideoStart();

			int nPlayTime;

			// The cover hides the screen while an ad plays, and the stored play counter goes up by
			// one, for example from 3 to 4.
			adCover.setVisibility(View.VISIBLE);
			adCover.bringToFront();
			nPlayTime = ConfigManager.getInstance().getInt(
					"StrQQXConfigGroup", "StrVideoPlayTime");
			nPlayTime += 1;
			ConfigManager.getInstance().saveInt("StrQQXConfigGroup",
					"StrVideoPlayTime", nPlayTime);
		}

		@Override
		public void onRealVideoStart() {
			super.onRealVideoStart();

			adCover.setVisibility(View.GONE);
			// History is recorded only when the real video starts, not when an ad starts.
			HistoryManager.getInstance().addHistory(PlayQueue.getInstance().getCurrent());
		}

		@Override
		public void onError(int what, String extra) {
			super.onError(what, extra);

			MediaModal video;

			// On failure the cover is shown, the error is reported for the current video, and the
			// queue moves on to the next video. If there is no current video, nothing beyond the
			// cover happens.
			adCover.setVisibility(View.VISIBLE);
			adCover.bringToFront();

			video = PlayQueue.getInstance().getCurrent();
			if (video != null) {
				ReportHelper.reportError(video.nRid);

				video = PlayQueue.getInstance().next();
				if (video != null) {
					videoUrl = video.strUrl;
					playVideo(videoUrl);
					ReportHelper.recordPlay(video.nRid);
					MobclickAgent.onEvent(App.getInstance(), "UM_PLAY", "video");
				}
			}
		}
	}

	private void showAdView(boolean isShow) {
		// The banner appears only when both bannerEnabled and ads are enabled.
		if (!AppConfig.bannerEnabled || !App.getAppInstance().isAdEnabled()) {
			return;
		}

		// The banner setup is posted to the decor view and runs later on the UI thread.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				// The banner is created only once, added to the decor view and centered
				// horizontally. Later calls refresh it only while it is not visible.
				if (adView == null) {
					adView = new BannerAdView(YKVideoPlayerActivity.this);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					FrameLayout decorView = (FrameLayout) getWindow()
							.getDecorView();
					lp.gravity = Gravity.CENTER_HORIZONTAL;
					decorView.addView(adView, lp);
					adView.refresh();
				} else {
					if (adView.getVisibility() == View.GONE
							|| adView.getVisibility() == View.INVISIBLE) {
						adView.refresh();
					}
				}
			}
		});
	}
}
