/*
 * Builds a StreamSelector from the play video info, titles it from the play source's request, and
 * hands it, the info and the callback to handleVideoInfo.
 */
package com.youku.playerservice;

import com.youku.playerservice.data.StreamSelector;

class VideoInfoHandleRunnable
  implements Runnable
{
  final DefaultPlaySource playSource;
  final PlayVideoInfo playVideoInfo;
  final VideoInfoCallback callback;

  VideoInfoHandleRunnable(DefaultPlaySource playSource, PlayVideoInfo playVideoInfo, VideoInfoCallback callback)
  {
    this.playSource = playSource;
    this.playVideoInfo = playVideoInfo;
    this.callback = callback;
  }

  @Override
  public void run()
  {
    // The flag makes the video info get handled at most once. It is set before handling, so a
    // later run does nothing.
    if (!this.playSource.started)
    {
      this.playSource.started = true;
      StreamSelector streamSelector = new StreamSelector(this.playVideoInfo);
      // The title is set before handleVideoInfo, so the selector carries it from the start.
      streamSelector.setTitle(this.playSource.requestInfo.getRequestTitle());
      this.playSource.handleVideoInfo(streamSelector, this.playVideoInfo, this.callback);
    }
  }
}
