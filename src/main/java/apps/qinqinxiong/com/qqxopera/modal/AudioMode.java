/*
 * Playback modes read by PlayList.next: SEQUENCE advances and wraps, while SINGLE repeats the
 * current item.
 */
package apps.qinqinxiong.com.qqxopera.modal;

public enum AudioMode {
    SEQUENCE,
    SINGLE
}
