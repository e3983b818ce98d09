/*
 * A callback with no arguments, so the failure cause is not passed along.
 */
package apps.qinqinxiong.com.qqxopera.utils;

/**
 * Told when a QqxHttpRequest fails.
 */
public interface ErrorListener {
    void onError();
}
