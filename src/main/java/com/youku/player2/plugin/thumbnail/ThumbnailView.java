/*
 * Lazily inflated overlay that shows a seek time and a progress bar over the player. onInflate
 * finds the time text, thumbnail text and progress bar in the inflated layout, and the other
 * methods work on those views, so they expect inflation to have happened. bindVideoInfo chooses
 * between progress-bar mode for a zero duration and storing the video info. onSeekProgress and
 * setThumbnailProgress both pass a count of seconds through updateTimeText, which writes it as
 * minutes and seconds.
 */
package com.youku.player2.plugin.thumbnail;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;
import com.youku.oneplayer.core.R;
import com.youku.oneplayer.view.BasePresenter;
import com.youku.oneplayer.view.LazyInflatedView;
import com.youku.player2.data.VideoUrlInfo;

public class ThumbnailView extends LazyInflatedView implements ThumbnailContract{
  private static final String TAG = ThumbnailView.class.getSimpleName();
  
  private TextView timeText;
  private TextView thumbnailText;
  private VideoUrlInfo videoUrlInfo;
  private ProgressBar progressBar;
  
  @Override
  protected void onInflate(View inflatedView) {
    // ARGB color with alpha 0x80, so the whole layout is dimmed with roughly half-transparent
    // black.
    inflatedView.setBackgroundColor(Color.parseColor("#80000000"));
    timeText = (TextView)inflatedView.findViewById(R.id.thumbnailtime);
    thumbnailText = (TextView)inflatedView.findViewById(R.id.thumbnailtext);
    progressBar = (ProgressBar)inflatedView.findViewById(R.id.progress);
  }
  
  @Override
  public void setPresenter(BasePresenter basePresenter) {
    // A presenter that is not a ThumbnailPresenter fails here with a ClassCastException.
    attachPresenter((ThumbnailPresenter)basePresenter);
  }
  
  public void attachPresenter(ThumbnailPresenter presenter) {
    
  }
  
  public ThumbnailView(Context context, ILMLayerManager<ViewGroup> layerManager, String layerId) {
    super(context, layerManager, layerId, R.layout.fullscreen_thumbnail_view);
  }
  
  /**
   * Zero duration shows the progress bar and hides the text. Its max is getRetryCount() / 1000 in
   * integer division, so counts below 1000 give 0. Only a non-zero duration stores the video info.
   */
  public void bindVideoInfo(VideoUrlInfo videoUrlInfo, int duration) {
    if (0 == duration) {
      progressBar.setVisibility(View.VISIBLE);
      thumbnailText.setVisibility(View.GONE);
      progressBar.setMax(videoUrlInfo.getPlayerData().getRetryCount() / 1000);
    }else {
      progressBar.setVisibility(View.GONE);
      this.videoUrlInfo = videoUrlInfo;
    }
  }
  
  public void clear() {
    
  }
  
  public void onSeekProgress(int progress, int secProgress, int duration, boolean isDragging) {
    // Until bindVideoInfo has stored the video info, seek updates leave the time text untouched.
    if(videoUrlInfo == null){
      return;
    }
    
    updateTimeText(progress);
  }

  public void setThumbnailProgress(int progress) {
    updateTimeText(progress);
    // The same int drives both the mm:ss text and the bar, so the bar's max from bindVideoInfo has
    // to be in the same unit for the bar to fill correctly. The drawable is replaced on every
    // call.
    progressBar.setProgress(progress);
    progressBar.setProgressDrawable(mContext.getResources()
        .getDrawable(R.drawable.plugin_seek_time_progressbar));
  }
  
  private void updateTimeText(int progress){
      // Progress is read as seconds, and minutes are not wrapped into hours: 125 gives 02:05 with
      // both parts zero-padded to two digits, and 3725 gives 62:05.
      int min = progress/60;
      String minText = min >= 10 ? ""+min : "0"+min;
      int sec = progress % 60;
      String secText = sec >= 10 ? ""+sec : "0"+sec;

      timeText.setVisibility(View.VISIBLE);
      timeText.setText(minText + ":" + secText);
  }
}
