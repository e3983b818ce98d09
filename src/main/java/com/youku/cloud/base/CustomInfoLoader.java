package com.youku.cloud.base;

import com.youku.cloud.utils.CustomInfoListener;
import com.youku.cloud.utils.PlaySession;

public class  CustomInfoLoader {

    CustomInfoListener listener;
    String videoId;
    String showId;

    private static final String TAG = CustomInfoLoader.class.getSimpleName();

    public void load(String vid, String sid, CustomInfoListener listener) {
        // Every load starts a new PlaySession id. The fields below must be set before the task
        // starts, because the task reads them from this owner.
        PlaySession.id = PlaySession.newId();

        this.listener = listener;
        this.videoId = vid;
        this.showId = sid;

        new CustomInfoFetchTask(this).execute();
    }
}
