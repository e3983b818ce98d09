package com.youku.playerservice;

import com.youku.playerservice.data.StreamSelector;

class UpsVideoInfoRequest$2
  implements Runnable
{
  final DefaultPlaySource this$0;
  final PlayVideoInfo playVideoInfo;
  final VideoInfoCallback val$callback;

  UpsVideoInfoRequest$2(DefaultPlaySource this$0, PlayVideoInfo playVideoInfo, VideoInfoCallback callback)
  {
    this.this$0 = this$0;
    this.playVideoInfo = playVideoInfo;
    this.val$callback = callback;
  }

  @Override
  public void run()
  {
    // The flag makes the video info get handled at most once. It is set before handling, so a
    // later run does nothing.
    if (!this.this$0.started)
    {
      this.this$0.started = true;
      StreamSelector streamSelector = new StreamSelector(this.playVideoInfo);
      streamSelector.setTitle(this.this$0.requestInfo.getRequestTitle());
      this.this$0.handleVideoInfo(streamSelector, this.playVideoInfo, this.val$callback);
    }
  }
}
