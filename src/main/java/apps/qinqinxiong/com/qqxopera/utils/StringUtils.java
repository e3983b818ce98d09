/*
 * A null-safe emptiness test and a minute-second formatter.
 */
package apps.qinqinxiong.com.qqxopera.utils;

/**
 * String helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Seconds as "mm:ss", e.g. 125 gives "02:05".
     */
    public static String formatTime(long seconds) {
        // Minutes are not wrapped into hours, so 3725 gives "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
