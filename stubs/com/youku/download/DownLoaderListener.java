// Stand-in for the Youku download SDK's listener (com.youku.download.DownLoaderListener): what
// DownLoadManager reports from its worker thread; each callback does nothing until overridden.
package com.youku.download;

public class DownLoaderListener {

    public void onStart(String vid) {
    }

    /**
     * progressRate is in percent, speed in bytes per second.
     */
    public void onProgress(String vid, double progressRate, double speed) {
    }

    public void onFinshed(String vid) {
    }

    public void onTimeout(String vid) {
    }

    public void onError(String vid, int errorCode, Exception e) {
    }
}
