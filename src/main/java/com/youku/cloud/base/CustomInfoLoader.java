package com.youku.cloud.base;

import com.youku.cloud.utils.CustomInfoListener;
import com.youku.cloud.utils.PlaySession;

public class  CustomInfoLoader {

    CustomInfoListener listener;
    String videoId;
    String showId;

    private static final String TAG = CustomInfoLoader.class.getSimpleName();

    public void load(String vid, String sid, CustomInfoListener listener) {
        // Every load starts a new PlaySession id. Each task gets its own owner, so a later load
        // cannot change the ids or listener of a task that is still running.
        PlaySession.id = PlaySession.newId();

        CustomInfoLoader owner = new CustomInfoLoader();
        owner.listener = listener;
        owner.videoId = vid;
        owner.showId = sid;

        new CustomInfoFetchTask(owner).execute();
    }
}
