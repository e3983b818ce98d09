// Stand-in for the Youku download SDK's task record (com.youku.download.DownInfo): one video
// download kept by DownLoadManager under its vid.
package com.youku.download;

import java.io.File;

public class DownInfo {
    private final int videoQuality;
    private final File file;
    private volatile boolean done;

    public DownInfo(int videoQuality, File file) {
        this.videoQuality = videoQuality;
        this.file = file;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public File getFile() {
        return file;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone() {
        done = true;
    }
}
