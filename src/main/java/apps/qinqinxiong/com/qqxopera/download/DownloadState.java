/*
 * States a download task moves through, used by both download managers.
 */
package apps.qinqinxiong.com.qqxopera.download;

public enum DownloadState {
    E_PAUSE,
    E_DOWNLOADING,
    E_COMPLETE,
    E_FAIL,
    E_WAIT,
}
